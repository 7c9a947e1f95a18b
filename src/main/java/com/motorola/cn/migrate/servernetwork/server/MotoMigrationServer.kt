/*
 * Runs a server stub whose run call reports one piece of data of size 1024 to the status listener
 * supplied at construction.
 */
package com.motorola.cn.migrate.servernetwork.server

class MotoMigrationServer(val statusListener: ServerStatusInterface) {
  fun run() {
    statusListener.onPieceOfData(1024)
  }
}
