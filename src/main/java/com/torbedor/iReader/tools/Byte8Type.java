package com.torbedor.iReader.tools;

public final class Byte8Type {
    
    long mValue ;
    public Byte8Type(){
        mValue = 0;
    }
    
    public Byte8Type(long value){
        mValue = value;
    }
    
    public final int getByte(int index) {
        long v = mValue;
        v = (v >> (index << 3));
        return (int)(v & 255);
    }
    
    public final boolean getBooleanByte(int index){
        return 1==getByte(index);
    }
    
    public final void setByte(int index, int value) {
        long v1 = 0xff;
        v1 = v1 << (index << 3);
        mValue &= (~v1);
        v1 = value & 0xff;
        v1 = v1 << (index << 3);
        mValue |= v1;
    }
    
    public final void setByte(int index, boolean value) {
        setByte(index, value ? 1 : 0);
    }
    
    public final void set(long value){
        mValue = value;
    }
    
    public final long get() {
        return mValue;
    }
}
