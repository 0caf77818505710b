/*
 * Collects log lines in one StringBuilder for the background writer. It rewrites each line's
 * leading timestamp on append and tracks both the character length and the number of lines
 * appended.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;

public class LogBuffer implements IBuffer<String> {

    private StringBuilder builder = new StringBuilder();
    private int index = 0;

    @Override
    public boolean biggerThan(int value) {
        // Measured in characters, not in appended lines.
        return builder.length() > value;
    }

    @Override
    public boolean clear() {
        builder.delete(0, builder.length());
        index = 0;
        return true;
    }

    @Override
    public Object getOriginalStorage() {
        return builder;
    }

    @Override
    public boolean isEmpty() {
        return builder.length() == 0;
    }

    @Override
    public IBuffer<String> newEmptyInstance() {
        return new LogBuffer();
    }

    @Override
    public int size() {
        // Counts append calls since the last clear, not characters.
        return index;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public boolean append(String msg) {
        msg = LogUtil.getAfterFormatTime(msg);
        builder.append(msg);
        index++;
        return true;
    }

    @Override
    @Deprecated
    public String getValue(int d) {
        return null;
    }
}
