/*
 * Integer codes for download states in the download service broadcast, running from BEGIN (0) to
 * FAIL (7).
 */
package com.nd.smartcan.frame.downservice;

/**
 * CommonDownService 广播里 broadcast_download_status 的取值
 */
public final class CommonDownServiceConstant {
    private CommonDownServiceConstant() {
    }

    /**
     * Pausing has two codes, automatic and manual; receivers compare the raw ints, so the values
     * must stay fixed.
     */
    public static final class DOWNLOAD_STATUS {
        public static final int BEGIN = 0;
        public static final int BEGIN_FAIL = 1;
        public static final int DOWNLOADING = 2;
        public static final int AUTO_PAUSE = 3;
        public static final int MANUAL_PAUSE = 4;
        public static final int STOP = 5;
        public static final int FINISH = 6;
        public static final int FAIL = 7;

        private DOWNLOAD_STATUS() {
        }
    }
}
