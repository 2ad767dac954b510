/*
 * Base for IPC data that writes one int of flags before each value and reads the value back
 * according to those flags. Bit 0 marks a callback and bit 1 marks a value sent through shared
 * memory. A value whose marshalled size reaches the threshold is copied into a MemoryFile; only a
 * duplicated file descriptor and the byte length go into the parcel. readFlagAndValue reads the
 * flags first and then chooses the inline or shared-memory path. The flags live in the instance,
 * so they persist between writes until resetFlag clears them.
 */
package com.iqiyi.cable;

import android.annotation.SuppressLint;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.iqiyi.cable.util.LogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 非public，作为非常底层的存在，提供基础的传递数据序列化的功能。writeFlagAndValue和readFlagAndValue提供了进行parcel的操作
 * <p>
 * 超大数据，放到共享内存当中
 */
abstract class CableParcel {

    private static final String TAG = "CableParcel";

    /**
     * 100 * 1024 * 8 = 819200 bytes of marshalled data.
     */
    private static final int VALUE_LARGE_THRESHOLD = 100 * 1024 * 8;// 800K及以上走共享内存
    @SuppressLint("PrivateApi")
    private static Method sGetFileDescriptorMethod = null;
    /**
     * 标志位：是否带回调，是否使用共享内存跨进程传递数据
     */
    private int mFlags;

    /**
     * 在开始写入之前，初始化一个flag
     */
    void resetFlag() {
        mFlags = 0;
    }

    /**
     * 添加回调的标志位，序列化向对面传递
     */
    void addCallbackFlag() {
        mFlags |= 1;
    }

    /**
     * 是否有回调的标志位
     */
    boolean hasCallbackFlag() {
        return (mFlags & 1) != 0;
    }

    private void addLargeFlag() {
        mFlags |= 1 << 1;
    }

    private boolean hasLargeFlag() {
        return (mFlags & (1 << 1)) != 0;
    }

    /**
     * 保存自身数据的时候，必须要注意的是先写入flag，再写入数据。因为read flag的时候，通过判定这个标志结果，才能确定接下来读取的logic怎么整。
     * <p>
     * IPC最常见的数据结构增加了flag标志位，这里就是向parcel中写入值
     */
    void writeFlagAndValue(Parcel parcel, Object val) {
        // The value is marshalled into a temporary parcel first only to measure its size; a 1 MB
        // byte[] exceeds 819200 and takes the blob path.
        Parcel value = Parcel.obtain();
        try {
            value.writeValue(val);
            int size = value.dataSize();
            if (size >= VALUE_LARGE_THRESHOLD) {
                addLargeFlag();
            }

            // The flags go in before the payload on both paths because readFlagAndValue reads them
            // first to pick a path.
            parcel.writeInt(mFlags);
            if (hasLargeFlag()) {
                // blob values mostly are byte[], need to be in memFile
                writeBlobToParcel(parcel, value);
            } else {
                // The raw bytes are copied unchanged, so the reader's readValue decodes them in
                // place.
                parcel.appendFrom(value, 0, size);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "writeFlagAndValue err %s", e);
            throw new RuntimeException(e);
        } finally {
            value.recycle();
        }
    }

    /**
     * 先从parcel中读取flag，再根据flag判定真实的数据是直接写在parcel中还是放在共享内存中，最后读取真实的值。
     */
    Object readFlagAndValue(Parcel parcel) {
        // Overwrites this object's flags with the sender's, so hasCallbackFlag then reflects the
        // received data.
        mFlags = parcel.readInt();
        if (hasLargeFlag()) {
            return readBlobFromParcel(parcel);
        }

        ClassLoader loader = CableParcel.class.getClassLoader();
        return parcel.readValue(loader);
    }

    // ==================================================================Blob

    /**
     * 写入超大数据块，数据放入共享内存，parcel中只写入文件描述符和数据长度
     */
    private void writeBlobToParcel(Parcel dest, Parcel value) {
        LogUtils.d(TAG, "writeBlobToParcel");
        MemoryFile memFile = null;
        try {
            // The descriptor is duplicated, so closing memFile in the finally block leaves the
            // sent copy usable; the length follows it so the reader knows how many bytes to read.
            byte[] bytes = value.marshall();
            // create a MemoryFile
            memFile = new MemoryFile(null, bytes.length);
            memFile.writeBytes(bytes, 0, 0, memFile.length());

            ParcelFileDescriptor pfd = ParcelFileDescriptor.dup((FileDescriptor) getFileDescriptorMethod().invoke(memFile));
            dest.writeParcelable(pfd, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

            // for reading
            dest.writeInt(bytes.length);
        } catch (Exception e) {
            LogUtils.e(TAG, "writeBlobToParcel err %s", e);
            throw new RuntimeException(e);
        } finally {
            if (memFile != null) {
                memFile.close();
            }
        }
    }

    /**
     * 读取超大数据块，通过文件描述符从共享内存中读出数据
     */
    private Object readBlobFromParcel(Parcel source) {
        // Reads in the order writeBlobToParcel wrote: the descriptor, then the length. On a
        // failure it logs and returns null.
        ParcelFileDescriptor pfd = source.readParcelable(ParcelFileDescriptor.class.getClassLoader());
        int bytesLength = source.readInt();

        Parcel value = Parcel.obtain();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pfd.getFileDescriptor());
            byte[] bytes = new byte[bytesLength];
            fis.read(bytes, 0, bytesLength);
            value.unmarshall(bytes, 0, bytes.length);
            value.setDataPosition(0);
            return value.readValue(IPCInvocation.class.getClassLoader());
        } catch (Exception e) {
            LogUtils.e(TAG, "readBlobFromParcel err %s", e);
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "readBlobFromParcel err %s", e);
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "readBlobFromParcel err %s", e);
                }
            }
            value.recycle();
        }
        return null;
    }

    // -------------------------------------------

    @SuppressLint("PrivateApi")
    private synchronized Method getFileDescriptorMethod() throws NoSuchMethodException {
        if (sGetFileDescriptorMethod == null) {
            sGetFileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
        }
        return sGetFileDescriptorMethod;
    }

}
