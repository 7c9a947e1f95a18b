/*
 * Callback that receives a parser's type code and a progress value from Parser.updateProgress.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser;

public interface ProgressUpdater {
    public void updateProgress(int parserType, int progress);
}
