package com.motorola.cn.migrate.universal.models

/**
 * 传输列表中的条目状态
 *
 */
enum class TransferItemState {
    /**
     * MoverHttpRequestInfo starts in ERROR, not WAITING, until its state is set.
     */
    WAITING, // 未传输
    TRANSFERRING, // 正在传输
    COMPLETE, // 传输完毕
    ERROR, // 传输出错
}
