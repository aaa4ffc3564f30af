// Stand-in for Helpshift's InstallException (the Helpshift SDK is not available here): install was refused.
package com.helpshift.exceptions;

public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
