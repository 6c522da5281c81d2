/*
 * A pair of callbacks, each given a response map: one for success, one for failure.
 */
package com.dorretra.interfaces;

import java.util.HashMap;

public interface DataHandlerCallback {
    void onSuccess(HashMap<String, Object> response);
    void onFailure(HashMap<String, Object> response);
}
