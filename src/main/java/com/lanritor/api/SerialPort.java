/*
 * Wraps a serial device file: the constructor makes sure the device is readable and writable,
 * openSerialPort opens it through a native call and wraps the returned descriptor in input and
 * output streams, and read, write and closeSerialPort then go through that descriptor. Before a
 * successful open mFd is null, so read and write return -1 and closeSerialPort does nothing.
 */
package com.lanritor.api;

import com.pavolibrary.utils.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort {
    private static final String TAG = "SerialPort";
    private final String mName;
    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private int mFlag;
    private int mBaudRate;
    private int fd = -1;
    private boolean isPermission = true;

    static {
        // Loads the native library behind open and close; it loads once, when the class is first
        // used.
        System.loadLibrary("serial_port_wm");
    }

    public SerialPort(File device, int baudRate, int flags) throws SecurityException {
        /* Check access permission */
        if (!device.canRead() || !device.canWrite()) {
            try {
                Process su = Runtime.getRuntime().exec("su");
                String cmd = "chmod 777 " + device.getAbsolutePath() + "\n" + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
                    isPermission = false;
                    throw new SecurityException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isPermission = false;
                throw new SecurityException();
            }
        }

        mName = device.getAbsolutePath();
        mBaudRate = baudRate;
        mFlag = flags;
    }

    public boolean openSerialPort() {
        if (!isPermission) {
            LogUtils.i(TAG, mName + "open: 没有权限读取");
            return false;
        }
        // The native open returns null on failure, which leaves mFd null so isOpen reports the
        // port as closed.
        mFd = open(mName, mBaudRate, mFlag);
        if (mFd == null) {
            LogUtils.i(TAG, mName + "open: 打开失败");
            return false;
        }
        try {
            mFileInputStream = new FileInputStream(mFd);
            mFileOutputStream = new FileOutputStream(mFd);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, mName + "创建 fileInputStream 失败");
        }

        LogUtils.i(TAG, mName + "open 成功");
        return true;
    }

    public void closeSerialPort() {
        if (isOpen()) {
            close();
            LogUtils.i(TAG, mName + "close 成功");
        }
    }

    private boolean isOpen() {
        if (mFd == null) {
            LogUtils.i(TAG, mName + "close 失败，串口未打开");
            return false;
        }

        return true;
    }

    public int read(byte[] readBuf, int maxCount) {
        if (!isOpen()) {
            return -1;
        }
        try {
            // Returns the stream's byte count, which is -1 at end of stream; -2 signals an
            // IOException.
            return mFileInputStream.read(readBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -2;
    }

    public int write(byte[] writeBuf, int writeCount) {
        if (!isOpen()) {
            return -1;
        }
        try {
            // Writes all of writeBuf and reports writeCount as the amount written; -1 means either
            // the port is not open or an IOException occurred.
            mFileOutputStream.write(writeBuf);
            return writeCount;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private native static FileDescriptor open(String path, int baudrate, int flags);

    private native void close();

    public int getFd() {
        return fd;
    }

    public FileInputStream getFileInputStream() {
        return mFileInputStream;
    }

    public String getName() {
        return mName;
    }
}
