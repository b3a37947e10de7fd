package com.branetix.extramessage.bili.busevents;

/** Asks the login popup to log out of the account SDK. */
public class CallToLogoutBili {
}
