/*
 * Encodes and decodes the QIM packets with protobuf-nano. Each Element subclass lists its fields
 * once in fields(), and the shared writeTo and computeSerializedSize run that list against a
 * writing sink and a measuring sink, so the bytes written and the size reported come from the same
 * code. Reading goes the other way: Element.mergeFrom handles field 1 itself, passes every other
 * field number to the subclass's readField and skips whatever it declines. QYOneMessage wraps at
 * most one element under the field number of its case, and newElement is the one table of known
 * cases, used both to validate setElement and to pick the class when parsing.
 */
package com.iqiyi.hcim.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Packets of the QIM protocol (business 3 of the connection), protobuf-nano messages in proto3
 * form. Every element carries its id as field 1 (string mId); a response carries the id of its
 * request. The other fields:
 * <pre>
 * QMessage        2 from, 3 to, 4 body, 5 type (int32), 6 sessionType (int32), 7 date (int64)
 * QMessageResponse 2 sessionType (int32)
 * QAuth           2 account, 3 token, 4 authType, 5 resource, 6 domain, 7 business, 8 clientVersion,
 *                 9 uniqueId, 10 deviceName, 11 multiterminal (int32), 12 loginType
 * QAuthResponse   2 code, 3 msg, 4 sessionId, 5 hydratoken, 6 jid
 * QCommand        2 from, 3 to, 4 command, 5 body, 6 date (int64)
 * QError          2 code, 3 msg
 * QLogout         2 sessionId
 * QNotice         2 from, 3 to, 4 body, 5 date (int64)
 * QNegotiation    2 supportTls (bool)        QNegotiationResponse 2 needTLS (bool)
 * QPing, QPong, QCommandResponse, QLogoutResponse: the id only
 * QYOneMessage    oneof element { 2 msg, 3 msgrsp, 4 auth, 5 authrsp, 6 ping, 7 pong, 8 cmd, 9 cmdrsp,
 *                 10 error, 11 logout, 12 logoutrsp, 13 notice, 15 negotiation, 16 negrsp }
 * </pre>
 */
public interface ProtoPackets {

    /** Wire type of strings and messages, the low three bits of a tag. */
    int LENGTH_DELIMITED = 2;

    /**
     * Writes, or measures, the fields of an element besides its id.
     */
    interface FieldSink {
        /**
         * Each call names the field number; both sinks in Element drop a value equal to its proto3
         * default (empty string, 0, false), so an unset field costs no bytes.
         */
        void string(int field, String value) throws IOException;

        /**
         * Written as a varint; under protobuf's int32 encoding a negative value takes ten bytes.
         */
        void int32(int field, int value) throws IOException;

        void int64(int field, long value) throws IOException;

        void bool(int field, boolean value) throws IOException;
    }

    /**
     * Base of every packet body: it holds the id (field 1) and the shared encode, size and decode
     * logic, so subclasses only override fields() and readField().
     */
    abstract class Element extends MessageNano {
        /**
         * Starts as "" rather than null because both sinks call isEmpty() on it; a null id would
         * throw NullPointerException on write or on size, and the same holds for every string
         * field below.
         */
        public String mId = "";

        /**
         * Writes nothing beyond the id by default, which is all that QPing, QPong,
         * QCommandResponse and QLogoutResponse carry.
         */
        void fields(FieldSink sink) throws IOException {
        }

        /**
         * Reads the field with this number; false when the element has no such field.
         */
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            // Returning false hands the field back to mergeFrom, which then skips it as unknown.
            return false;
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // The checks here must match the sizer below field for field; otherwise the length
            // prefix a parent writes from getSerializedSize would disagree with the bytes that
            // follow.
            FieldSink writer = new FieldSink() {
                public void string(int field, String value) throws IOException {
                    // An empty string is left out, and reading then keeps the field's "" default,
                    // so an empty value and an absent one read back the same.
                    if (!value.isEmpty()) output.writeString(field, value);
                }

                public void int32(int field, int value) throws IOException {
                    if (value != 0) output.writeInt32(field, value);
                }

                public void int64(int field, long value) throws IOException {
                    if (value != 0) output.writeInt64(field, value);
                }

                public void bool(int field, boolean value) throws IOException {
                    if (value) output.writeBool(field, true);
                }
            };
            // The id goes first, so it leads every encoded element: for mId "a" the bytes are 0x0A
            // 0x01 0x61, where tag 0x0A is field 1 shifted left three bits plus wire type 2.
            writer.string(1, mId);
            fields(writer);
        }

        @Override
        protected int computeSerializedSize() {
            // A one-slot array, because the anonymous sink can only capture an effectively final
            // local yet must add to the running total.
            final int[] size = {0};
            FieldSink sizer = new FieldSink() {
                public void string(int field, String value) {
                    // computeStringSize counts tag, length varint and UTF-8 bytes: for field 1 and
                    // "a" that is 1 + 1 + 1 = 3.
                    if (!value.isEmpty()) size[0] += CodedOutputByteBufferNano.computeStringSize(field, value);
                }

                public void int32(int field, int value) {
                    if (value != 0) size[0] += CodedOutputByteBufferNano.computeInt32Size(field, value);
                }

                public void int64(int field, long value) {
                    if (value != 0) size[0] += CodedOutputByteBufferNano.computeInt64Size(field, value);
                }

                public void bool(int field, boolean value) {
                    // For field numbers up to 15, true costs two bytes: one tag byte and one value
                    // byte.
                    if (value) size[0] += CodedOutputByteBufferNano.computeBoolSize(field, true);
                }
            };
            // The measuring sink never throws, but fields() declares IOException, so the checked
            // exception is wrapped to fit computeSerializedSize's signature.
            try {
                sizer.string(1, mId);
                fields(sizer);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return size[0];
        }

        @Override
        public Element mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // readTag returns 0 at the end of input, which ends the element.
                if (tag == 0) {
                    return this;
                }
                int field = WireFormatNano.getTagFieldNumber(tag);
                // Field 1 is taken as the id only with wire type 2: tag 10 is field 1 (10 >>> 3)
                // with type 2 (10 & 7). Field 1 of any other type falls through to readField,
                // which declines it in every subclass, and it is skipped.
                if (field == 1 && (tag & 7) == LENGTH_DELIMITED) {
                    mId = input.readString();
                } else if (!readField(input, field) && !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    /**
     * Chat message body; fields() and readField() must list the same numbers, 2 through 7, with
     * the same types, or a written message would not read back.
     */
    final class QMessage extends Element {
        public String from = "";
        public String to = "";
        public String body = "";
        /**
         * type and sessionType travel as plain ints; 0 is not written and reads back as 0.
         */
        public int type;
        public int sessionType;
        /**
         * A date of 0 is left out like any other default, so it reads back as 0.
         */
        public long date;

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, from);
            sink.string(3, to);
            sink.string(4, body);
            sink.int32(5, type);
            sink.int32(6, sessionType);
            sink.int64(7, date);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            // Chooses the reader by field number; any number outside 2 to 7 returns false and is
            // skipped by mergeFrom.
            switch (field) {
                case 2: from = input.readString(); return true;
                case 3: to = input.readString(); return true;
                case 4: body = input.readString(); return true;
                case 5: type = input.readInt32(); return true;
                case 6: sessionType = input.readInt32(); return true;
                case 7: date = input.readInt64(); return true;
                default: return false;
            }
        }
    }

    /**
     * Acknowledgement element: besides the id of the message it answers, it carries only the
     * session type.
     */
    final class QMessageResponse extends Element {
        public int sessionType;

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.int32(2, sessionType);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            // Only field 2 is known here; every other number is declined and skipped.
            if (field != 2) return false;
            sessionType = input.readInt32();
            return true;
        }
    }

    /**
     * Login request; every field except multiterminal is a string, and any left at "" is not sent.
     */
    final class QAuth extends Element {
        public String account = "";
        public String token = "";
        public String authType = "";
        public String resource = "";
        public String domain = "";
        public String business = "";
        public String clientVersion = "";
        public String uniqueId = "";
        public String deviceName = "";
        /**
         * In ImLoginInfo.Option, 1 keeps the sessions on other devices and 0 ends them; 0 is not
         * written, so on the wire it looks the same as an unset field.
         */
        public int multiterminal;
        public String loginType = "";

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, account);
            sink.string(3, token);
            sink.string(4, authType);
            sink.string(5, resource);
            sink.string(6, domain);
            sink.string(7, business);
            sink.string(8, clientVersion);
            sink.string(9, uniqueId);
            sink.string(10, deviceName);
            sink.int32(11, multiterminal);
            sink.string(12, loginType);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            switch (field) {
                case 2: account = input.readString(); return true;
                case 3: token = input.readString(); return true;
                case 4: authType = input.readString(); return true;
                case 5: resource = input.readString(); return true;
                case 6: domain = input.readString(); return true;
                case 7: business = input.readString(); return true;
                case 8: clientVersion = input.readString(); return true;
                case 9: uniqueId = input.readString(); return true;
                case 10: deviceName = input.readString(); return true;
                case 11: multiterminal = input.readInt32(); return true;
                case 12: loginType = input.readString(); return true;
                default: return false;
            }
        }
    }

    /**
     * The server's answer to QAuth; decoding fills the five strings at fields 2 to 6 and leaves
     * any missing one at "".
     */
    final class QAuthResponse extends Element {
        public String code = "";
        public String msg = "";
        public String sessionId = "";
        public String hydratoken = "";
        public String jid = "";

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, code);
            sink.string(3, msg);
            sink.string(4, sessionId);
            sink.string(5, hydratoken);
            sink.string(6, jid);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            switch (field) {
                case 2: code = input.readString(); return true;
                case 3: msg = input.readString(); return true;
                case 4: sessionId = input.readString(); return true;
                case 5: hydratoken = input.readString(); return true;
                case 6: jid = input.readString(); return true;
                default: return false;
            }
        }
    }

    /**
     * Same layout as QNotice, except that the command name sits at field 4, which shifts body to 5
     * and date to 6.
     */
    final class QCommand extends Element {
        public String from = "";
        public String to = "";
        public String command = "";
        public String body = "";
        public long date;

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, from);
            sink.string(3, to);
            sink.string(4, command);
            sink.string(5, body);
            sink.int64(6, date);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            switch (field) {
                case 2: from = input.readString(); return true;
                case 3: to = input.readString(); return true;
                case 4: command = input.readString(); return true;
                case 5: body = input.readString(); return true;
                case 6: date = input.readInt64(); return true;
                default: return false;
            }
        }
    }

    /**
     * Same shape as BaseError: a code string at 2 and a message string at 3.
     */
    final class QError extends Element {
        public String code = "";
        public String msg = "";

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, code);
            sink.string(3, msg);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            switch (field) {
                case 2: code = input.readString(); return true;
                case 3: msg = input.readString(); return true;
                default: return false;
            }
        }
    }

    /**
     * Carries the session id at field 2; an empty id writes nothing beyond the element's own id.
     */
    final class QLogout extends Element {
        public String sessionId = "";

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, sessionId);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            if (field != 2) return false;
            sessionId = input.readString();
            return true;
        }
    }

    /**
     * Like QMessage without type and session type, so date moves up to field 5.
     */
    final class QNotice extends Element {
        public String from = "";
        public String to = "";
        public String body = "";
        public long date;

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.string(2, from);
            sink.string(3, to);
            sink.string(4, body);
            sink.int64(5, date);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            switch (field) {
                case 2: from = input.readString(); return true;
                case 3: to = input.readString(); return true;
                case 4: body = input.readString(); return true;
                case 5: date = input.readInt64(); return true;
                default: return false;
            }
        }
    }

    /**
     * false is not written, so a QNegotiation without TLS support encodes as its id alone.
     */
    final class QNegotiation extends Element {
        public boolean supportTls;

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.bool(2, supportTls);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            if (field != 2) return false;
            supportTls = input.readBool();
            return true;
        }
    }

    /**
     * The server's answer to QNegotiation; needTLS reads as false when field 2 is absent.
     */
    final class QNegotiationResponse extends Element {
        public boolean needTLS;

        @Override
        void fields(FieldSink sink) throws IOException {
            sink.bool(2, needTLS);
        }

        @Override
        boolean readField(CodedInputByteBufferNano input, int field) throws IOException {
            if (field != 2) return false;
            needTLS = input.readBool();
            return true;
        }
    }

    /**
     * These four classes inherit the base methods, so they encode as the id alone and skip every
     * other field when read.
     */
    final class QPing extends Element {
    }

    final class QPong extends Element {
    }

    final class QCommandResponse extends Element {
    }

    final class QLogoutResponse extends Element {
    }

    /**
     * Envelope holding at most one element, written under the field number of its case; case 0
     * means the envelope is empty.
     */
    final class QYOneMessage extends MessageNano {
        /**
         * Case numbers are the envelope's field numbers on the wire. 14 has no case, so newElement
         * returns null for it and parsing skips field 14.
         */
        public static final int MSG = 2;
        public static final int MSGRSP = 3;
        public static final int AUTH = 4;
        public static final int AUTHRSP = 5;
        public static final int PING = 6;
        public static final int PONG = 7;
        public static final int CMD = 8;
        public static final int CMDRSP = 9;
        public static final int ERROR = 10;
        public static final int LOGOUT = 11;
        public static final int LOGOUTRSP = 12;
        public static final int NOTICE = 13;
        public static final int NEGOTIATION = 15;
        public static final int NEGRSP = 16;

        /**
         * Stays at 0 with a null element until setElement or parsing sets both together.
         */
        private int elementCase_ = 0;
        private Element element_;

        public int getElementCase() {
            return elementCase_;
        }

        /**
         * The element, whatever its case; null when none is set.
         */
        public Element getElement() {
            return element_;
        }

        public QYOneMessage setElement(int elementCase, Element value) {
            // Rejects a null value and any case newElement does not know; the fresh element built
            // here serves only as that check and is dropped.
            if (value == null || newElement(elementCase) == null) {
                throw new IllegalArgumentException("No element " + elementCase);
            }
            // Replaces any element set earlier, since only one case is held at a time.
            elementCase_ = elementCase;
            element_ = value;
            return this;
        }

        /**
         * Each typed getter returns null unless the current case is its own: after parsing an
         * AUTHRSP (5), getMsg() is null and getAuthrsp() returns the element. Cases without a
         * getter, such as PING, are reached through getElement().
         */
        public QMessage getMsg() {
            return (QMessage) get(MSG);
        }

        public QMessageResponse getMsgrsp() {
            return (QMessageResponse) get(MSGRSP);
        }

        public QAuth getAuth() {
            return (QAuth) get(AUTH);
        }

        public QAuthResponse getAuthrsp() {
            return (QAuthResponse) get(AUTHRSP);
        }

        public QCommand getCmd() {
            return (QCommand) get(CMD);
        }

        public QError getError() {
            return (QError) get(ERROR);
        }

        public QNotice getNotice() {
            return (QNotice) get(NOTICE);
        }

        public QNegotiationResponse getNegrsp() {
            return (QNegotiationResponse) get(NEGRSP);
        }

        private Element get(int elementCase) {
            // Matching the case before handing out element_ keeps the casts in the typed getters
            // from ever seeing another element's class.
            return elementCase_ == elementCase ? element_ : null;
        }

        /**
         * The single table of known cases: setElement uses it to validate and mergeFrom to choose
         * the class to read into, so a new case needs a line here.
         */
        private static Element newElement(int elementCase) {
            switch (elementCase) {
                case MSG: return new QMessage();
                case MSGRSP: return new QMessageResponse();
                case AUTH: return new QAuth();
                case AUTHRSP: return new QAuthResponse();
                case PING: return new QPing();
                case PONG: return new QPong();
                case CMD: return new QCommand();
                case CMDRSP: return new QCommandResponse();
                case ERROR: return new QError();
                case LOGOUT: return new QLogout();
                case LOGOUTRSP: return new QLogoutResponse();
                case NOTICE: return new QNotice();
                case NEGOTIATION: return new QNegotiation();
                case NEGRSP: return new QNegotiationResponse();
                default: return null;
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Writes the element as a nested message: tag (case << 3 | 2), length, body. A QPing
            // with mId "a" has 3 element bytes, so the envelope is 0x32 0x03 followed by those 3,
            // which makes 5 bytes; an empty envelope writes nothing.
            if (elementCase_ != 0) output.writeMessage(elementCase_, element_);
        }

        @Override
        protected int computeSerializedSize() {
            // Must agree with writeTo; computeMessageSize adds the tag and the length varint to
            // the element's own size, which gives 5 in the QPing example.
            return elementCase_ != 0 ? CodedOutputByteBufferNano.computeMessageSize(elementCase_, element_) : 0;
        }

        @Override
        public QYOneMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // The field number picks the element class; an unknown number, or a known one with
                // a wire type other than 2, falls through to skipping.
                Element element = newElement(WireFormatNano.getTagFieldNumber(tag));
                if (element != null && (tag & 7) == LENGTH_DELIMITED) {
                    // Reads into a fresh element, so when the bytes hold several element fields
                    // the last one wins and earlier ones are dropped, even ones of the same case.
                    input.readMessage(element);
                    elementCase_ = WireFormatNano.getTagFieldNumber(tag);
                    element_ = element;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses a whole buffer into a new envelope; MessageNano.mergeFrom reports malformed input
         * as InvalidProtocolBufferNanoException.
         */
        public static QYOneMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QYOneMessage(), data);
        }
    }
}
