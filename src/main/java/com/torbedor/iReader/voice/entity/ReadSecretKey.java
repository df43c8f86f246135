package com.torbedor.iReader.voice.entity;

/**
 * Key the server gives to open a related book for reading (encStr goes into the read URL).
 */
public class ReadSecretKey {
    public int id;
    public int bookId;
    public String type;
    public long time;
    public String encStr;
    public String btnText;
}
