package com.motorola.cn.migrate.newdevice.receivingdata

import com.motorola.cn.migrate.universal.models.FileCategory

/**
 * Collects transferred SMS-category items and hands the list to observeSMS when it holds exactly
 * three.
 */
private suspend fun ReceivingDataViewModel.observeSmsTransfers() {
    itemDao.observeTransferredByCategory(FileCategory.SMS.name)
        .collect {
            // Lists of any other size, including empty ones, are ignored.
            if(it.size == 3){
                observeSMS(it)
            }
        }
}
