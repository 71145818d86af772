/* Stand-in for the native pjsua2 library: an empty shared library, so that
   System.loadLibrary("pjsua2") in SipUserAgent succeeds under Robolectric. The engine's
   behaviour lives in the Java stand-in beside it (stubs/pjsua2/java/org/pjsip/pjsua2). */
int pjsua2_stand_in;
