package com.nd.sdp.android.maf.assemble;

public final class R
{
    public final static class array
    {
        public final static int error_code_message = 0x7f030003;
        public final static int error_code_string = 0x7f030004;
        public final static int status_code_values = 0x7f030021;

        private array()
        {
        }
    }


    private R()
    {
    }
}
