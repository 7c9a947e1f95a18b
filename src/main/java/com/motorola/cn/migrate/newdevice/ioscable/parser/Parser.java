/*
 * Base class for data-type parsers: subclasses implement parse, which returns a ParseErrorCode
 * value, and report progress through updateProgress, which tags it with parserType and does
 * nothing when no updater is set.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser;

public abstract class Parser {
    protected int parserType = ConstDefine.TYPE_UNKNOWN;
    private ProgressUpdater progressUpdater;

    public Parser(ProgressUpdater progressUpdater) {
        this.progressUpdater = progressUpdater;
    }

    protected void updateProgress(int progress) {
        if(progressUpdater != null) {
            progressUpdater.updateProgress(parserType, progress);
        }
    }

    public abstract int parse(String parsePath);
    public abstract int getCount();
    public abstract long getFileSize();
}
