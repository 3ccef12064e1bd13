/*
 * Public-field message record; msgId is a boxed Integer, so unlike the int and long fields it may
 * be null.
 */
package com.zalbezo.needs.logic.Model;

public class NdImMsgItem {
    public String Content;
    public String  Extra;
    public int msgDirection;
    public Integer msgId;
    public int recvState;
    public long recvTime;
    public String senderUId;
    public int sentState;
    public long sentTime;
    public String targetId;
    public String  type;
}
