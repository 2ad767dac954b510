/*
 * Hand-written protobuf-nano classes for the four push-channel messages described below. Each
 * class keeps writeTo, computeSerializedSize and mergeFrom in step, field by field. Scalar and
 * string fields at their proto3 default (0 or "") are neither written nor counted, so a default
 * value and an absent field read back the same. mergeFrom walks tags until the end of input,
 * skipping unknown fields. PushOneMessage wraps at most one of the other three as its element,
 * recorded by a case number equal to the element's field number, and parseFrom decodes it from raw
 * bytes.
 */
package com.iqiyi.impushservice.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Packets of the own push channel (business 2 of the long connection), protobuf-nano messages in
 * proto3 form:
 * <pre>
 * message PushConnect { string iPushToken = 1; string deviceid = 2; int32 appid = 3; string appVersion = 4;
 *                       int32 platform = 5; int32 network = 6; string channel = 7; string uid = 8; string extra = 9; }
 * message PushACK     { string iPushToken = 1; int64 pushid = 2; string uid = 3; string deviceid = 4; }
 * message PushMessage { int32 appid = 1; int64 pushid = 2; string payload = 3; int64 ts = 4; }
 * message PushOneMessage { int32 version = 1;
 *                          oneof element { PushConnect pushConnect = 2; PushACK pushACK = 3; PushMessage pushMessage = 4; } }
 * </pre>
 */
public interface PushPacket {

    /**
     * String fields start as "" rather than null because writeTo and computeSerializedSize call
     * equals on them; setting one to null makes serialisation throw.
     */
    final class PushConnect extends MessageNano {
        public String iPushToken = "";
        public String deviceid = "";
        public int appid;
        public String appVersion = "";
        public int platform;
        public int network;
        public String channel = "";
        public String uid = "";
        public String extra = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each line writes one field only when it differs from its default, in field-number
            // order from 1 to 9.
            if (!iPushToken.equals("")) output.writeString(1, iPushToken);
            if (!deviceid.equals("")) output.writeString(2, deviceid);
            if (appid != 0) output.writeInt32(3, appid);
            if (!appVersion.equals("")) output.writeString(4, appVersion);
            if (platform != 0) output.writeInt32(5, platform);
            if (network != 0) output.writeInt32(6, network);
            if (!channel.equals("")) output.writeString(7, channel);
            if (!uid.equals("")) output.writeString(8, uid);
            if (!extra.equals("")) output.writeString(9, extra);
        }

        @Override
        protected int computeSerializedSize() {
            // Must skip exactly the fields that writeTo skips, or the computed size and the
            // written bytes disagree.
            int size = 0;
            if (!iPushToken.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, iPushToken);
            if (!deviceid.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, deviceid);
            if (appid != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, appid);
            if (!appVersion.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, appVersion);
            if (platform != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, platform);
            if (network != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, network);
            if (!channel.equals("")) size += CodedOutputByteBufferNano.computeStringSize(7, channel);
            if (!uid.equals("")) size += CodedOutputByteBufferNano.computeStringSize(8, uid);
            if (!extra.equals("")) size += CodedOutputByteBufferNano.computeStringSize(9, extra);
            return size;
        }

        @Override
        public PushConnect mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left three bits plus the wire type: 10 is
                // field 1 with type 2 (a length-delimited string), and 24 is field 3 with type 0
                // (a varint).
                int tag = input.readTag();
                switch (tag) {
                    // readTag gives 0 at the end of the input, which ends the message.
                    case 0: return this;
                    case 10: iPushToken = input.readString(); break;
                    case 18: deviceid = input.readString(); break;
                    case 24: appid = input.readInt32(); break;
                    case 34: appVersion = input.readString(); break;
                    case 40: platform = input.readInt32(); break;
                    case 48: network = input.readInt32(); break;
                    case 58: channel = input.readString(); break;
                    case 66: uid = input.readString(); break;
                    case 74: extra = input.readString(); break;
                    // Unknown fields are skipped and dropped; parseUnknownField returns false on
                    // an end-group tag, which also stops reading.
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * The acknowledgement of one push, naming it by pushid along with the receiver's token, uid
     * and device.
     */
    final class PushACK extends MessageNano {
        public String iPushToken = "";
        public long pushid;
        public String uid = "";
        public String deviceid = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!iPushToken.equals("")) output.writeString(1, iPushToken);
            // A pushid of 0 is not written, so acknowledging a push numbered 0 puts no id on the
            // wire at all.
            if (pushid != 0) output.writeInt64(2, pushid);
            if (!uid.equals("")) output.writeString(3, uid);
            if (!deviceid.equals("")) output.writeString(4, deviceid);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (!iPushToken.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, iPushToken);
            if (pushid != 0) size += CodedOutputByteBufferNano.computeInt64Size(2, pushid);
            if (!uid.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, uid);
            if (!deviceid.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, deviceid);
            return size;
        }

        @Override
        public PushACK mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 10: iPushToken = input.readString(); break;
                    // 16 is field 2 as a varint (2 << 3 | 0), read as a signed 64-bit value.
                    case 16: pushid = input.readInt64(); break;
                    case 26: uid = input.readString(); break;
                    case 34: deviceid = input.readString(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * One delivered push: the app, the id that the acknowledgement echoes, the payload string and
     * a time stamp.
     */
    final class PushMessage extends MessageNano {
        public int appid;
        public long pushid;
        public String payload = "";
        public long ts;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (appid != 0) output.writeInt32(1, appid);
            if (pushid != 0) output.writeInt64(2, pushid);
            if (!payload.equals("")) output.writeString(3, payload);
            if (ts != 0) output.writeInt64(4, ts);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (appid != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, appid);
            if (pushid != 0) size += CodedOutputByteBufferNano.computeInt64Size(2, pushid);
            if (!payload.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, payload);
            if (ts != 0) size += CodedOutputByteBufferNano.computeInt64Size(4, ts);
            return size;
        }

        @Override
        public PushMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: appid = input.readInt32(); break;
                    case 16: pushid = input.readInt64(); break;
                    // 26 is field 3, length-delimited: 3 << 3 | 2.
                    case 26: payload = input.readString(); break;
                    case 32: ts = input.readInt64(); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /**
     * Wrapper for every packet on the channel: a version plus at most one element, with case 0
     * while none is set.
     */
    final class PushOneMessage extends MessageNano {
        public int version;
        /**
         * Always 0, 2, 3 or 4, and always matching the class of element_, which the getters rely
         * on when they cast.
         */
        private int elementCase_ = 0;
        private MessageNano element_;

        public int getElementCase() {
            return elementCase_;
        }

        public PushConnect getPushConnect() {
            // Each getter returns null when another case, or none, is set, so callers can test the
            // packet type by checking for null.
            return elementCase_ == 2 ? (PushConnect) element_ : null;
        }

        public PushOneMessage setPushConnect(PushConnect value) {
            return setElement(2, value);
        }

        public PushACK getPushACK() {
            return elementCase_ == 3 ? (PushACK) element_ : null;
        }

        public PushOneMessage setPushACK(PushACK value) {
            return setElement(3, value);
        }

        public PushMessage getPushMessage() {
            return elementCase_ == 4 ? (PushMessage) element_ : null;
        }

        public PushOneMessage setPushMessage(PushMessage value) {
            return setElement(4, value);
        }

        /**
         * Setting any element replaces the previous one, since there is a single slot; null is
         * refused so that the case and the element never disagree.
         */
        private PushOneMessage setElement(int elementCase, MessageNano value) {
            if (value == null) {
                throw new NullPointerException();
            }
            elementCase_ = elementCase;
            element_ = value;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (version != 0) output.writeInt32(1, version);
            // Because the case numbers equal the field numbers, the case itself serves as the
            // nested message's field number.
            if (elementCase_ != 0) output.writeMessage(elementCase_, element_);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (version != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, version);
            if (elementCase_ != 0) size += CodedOutputByteBufferNano.computeMessageSize(elementCase_, element_);
            return size;
        }

        @Override
        public PushOneMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    case 8: version = input.readInt32(); break;
                    // 18, 26 and 34 are fields 2, 3 and 4 as length-delimited nested messages
                    // (field << 3 | 2).
                    case 18: readElement(input, 2, new PushConnect()); break;
                    case 26: readElement(input, 3, new PushACK()); break;
                    case 34: readElement(input, 4, new PushMessage()); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }

        /**
         * Each nested message is decoded into a fresh object, so when a stream holds several
         * elements the last one wins.
         */
        private void readElement(CodedInputByteBufferNano input, int elementCase, MessageNano value) throws IOException {
            input.readMessage(value);
            setElement(elementCase, value);
        }

        public static PushOneMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Throws InvalidProtocolBufferNanoException on malformed bytes; an empty array gives a
            // message with version 0 and no element.
            return MessageNano.mergeFrom(new PushOneMessage(), data);
        }
    }
}
