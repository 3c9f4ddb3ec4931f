/*
 * Text accessor shared by dialer status and update messages.
 */
package com.pelsalio.ra.nms.async;

public interface LEDialerMessage
{
    public String getMessage();
    public void setMessage(String msg);
}
