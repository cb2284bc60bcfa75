/*
 * Receives the boolean answer that Java2Js.onReturned passes on.
 */
package org.cocos2dx.videoaggregate.logit;

public interface Java2JsReturnedCallBack {
    public void onReturned(boolean result);
}
