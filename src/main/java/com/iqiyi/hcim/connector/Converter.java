/*
 * Maps SDK entities to protobuf nano packets and back. Outgoing packets get their ids from newId
 * when the client starts the exchange, or from the entity when it answers one. orEmpty keeps the
 * string fields of outgoing packets from being null. Each element is then wrapped by a buildOne
 * overload into a QYOneMessage tagged with its kind. Incoming packets are turned back into
 * entities, and unknown enum values and special codes are mapped to their own subclasses or
 * defaults.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import java.util.UUID;

/**
 * Turns the SDK's entities into QIM packets and back.
 */
class Converter {

    /**
     * A random UUID has 36 characters with four dashes; removing the dashes gives a 32-character
     * hex id.
     */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    static ProtoPackets.QNegotiation convert(boolean supportTls) {
        ProtoPackets.QNegotiation negotiation = new ProtoPackets.QNegotiation();
        negotiation.mId = newId();
        negotiation.supportTls = supportTls;
        return negotiation;
    }

    static ProtoPackets.QAuth convert(ImLoginInfo loginInfo, ImDevice device) {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        ProtoPackets.QAuth auth = new ProtoPackets.QAuth();
        auth.mId = newId();
        auth.account = orEmpty(loginInfo.getAccount());
        auth.token = orEmpty(loginInfo.getToken());
        // The SASL type is sent as its enum name, so PASSPORT becomes "PASSPORT".
        auth.authType = String.valueOf(config.getAuthType());
        auth.resource = orEmpty(config.getResource());
        auth.domain = orEmpty(config.getServiceName());
        auth.business = orEmpty(config.getBusiness());
        auth.clientVersion = orEmpty(config.getClientVersion());
        auth.uniqueId = orEmpty(config.getUniqueId());
        // The device is optional; without one the device name is sent empty.
        auth.deviceName = device != null ? orEmpty(device.getDeviceName()) : "";
        // A login without options sends multiterminal 0.
        auth.multiterminal = loginInfo.getOption() != null ? loginInfo.getOption().multiterminal : 0;
        auth.loginType = String.valueOf(loginInfo.getLoginType());
        return auth;
    }

    static ProtoPackets.QLogout buildLogout(String sessionId) {
        ProtoPackets.QLogout logout = new ProtoPackets.QLogout();
        logout.mId = newId();
        logout.sessionId = orEmpty(sessionId);
        return logout;
    }

    static ProtoPackets.QPing buildPing() {
        ProtoPackets.QPing ping = new ProtoPackets.QPing();
        ping.mId = newId();
        return ping;
    }

    static ProtoPackets.QMessageResponse buildMessageResponse(String id, BaseMessage.SessionType sessionType) {
        ProtoPackets.QMessageResponse response = new ProtoPackets.QMessageResponse();
        // Reuses the id of the message being acknowledged rather than a new one. A null session
        // type is sent as 0.
        response.mId = orEmpty(id);
        response.sessionType = sessionType != null ? sessionType.ordinal() : 0;
        return response;
    }

    /**
     * The overload is chosen by the static type of the argument, and each one tags the element
     * with its matching QYOneMessage kind.
     */
    static QYOneMessage buildOne(ProtoPackets.QMessage message) {
        return new QYOneMessage().setElement(QYOneMessage.MSG, message);
    }

    static QYOneMessage buildOne(ProtoPackets.QMessageResponse response) {
        return new QYOneMessage().setElement(QYOneMessage.MSGRSP, response);
    }

    static QYOneMessage buildOne(ProtoPackets.QAuth auth) {
        return new QYOneMessage().setElement(QYOneMessage.AUTH, auth);
    }

    static QYOneMessage buildOne(ProtoPackets.QPing ping) {
        return new QYOneMessage().setElement(QYOneMessage.PING, ping);
    }

    static QYOneMessage buildOne(ProtoPackets.QCommand command) {
        return new QYOneMessage().setElement(QYOneMessage.CMD, command);
    }

    static QYOneMessage buildOne(ProtoPackets.QLogout logout) {
        return new QYOneMessage().setElement(QYOneMessage.LOGOUT, logout);
    }

    static QYOneMessage buildOne(ProtoPackets.QNotice notice) {
        return new QYOneMessage().setElement(QYOneMessage.NOTICE, notice);
    }

    static QYOneMessage buildOne(ProtoPackets.QNegotiation negotiation) {
        return new QYOneMessage().setElement(QYOneMessage.NEGOTIATION, negotiation);
    }

    static ProtoPackets.QMessage convert(BaseMessage baseMessage) {
        ProtoPackets.QMessage message = new ProtoPackets.QMessage();
        message.mId = orEmpty(baseMessage.getMessageId());
        message.from = orEmpty(baseMessage.getFrom());
        message.to = orEmpty(baseMessage.getTo());
        message.body = orEmpty(baseMessage.getBody());
        // Type and session type travel as enum ordinals, so reordering either enum changes the
        // wire values. Both must be set on the message.
        message.type = baseMessage.getType().ordinal();
        message.sessionType = baseMessage.getSessionType().ordinal();
        message.date = baseMessage.getDate();
        return message;
    }

    static BaseMessage convert(ProtoPackets.QMessage message) {
        BaseMessage baseMessage = new BaseMessage(message.body)
                .setMessageId(message.mId)
                .setFrom(message.from)
                .setTo(message.to)
                .setDate(message.date);
        BaseMessage.Type[] types = BaseMessage.Type.values();
        // An ordinal outside the enum, for example -1 or types.length, becomes CUSTOM instead of
        // throwing.
        baseMessage.setType(message.type >= 0 && message.type < types.length ? types[message.type] : BaseMessage.Type.CUSTOM);
        // Any session type value other than GROUP's ordinal is read as PRIVATE.
        baseMessage.setSessionType(message.sessionType == BaseMessage.SessionType.GROUP.ordinal()
                ? BaseMessage.SessionType.GROUP : BaseMessage.SessionType.PRIVATE);
        return baseMessage;
    }

    static String convert(ProtoPackets.QMessageResponse response) {
        // The response's id tells which sent message the server acknowledged.
        return response.mId;
    }

    static ProtoPackets.QCommand convert(BaseCommand baseCommand) {
        ProtoPackets.QCommand command = new ProtoPackets.QCommand();
        command.mId = orEmpty(baseCommand.getMessageId());
        command.from = orEmpty(baseCommand.getFrom());
        command.to = orEmpty(baseCommand.getTo());
        command.command = orEmpty(baseCommand.getCommand());
        command.body = orEmpty(baseCommand.getBody());
        command.date = baseCommand.getDate();
        return command;
    }

    static BaseCommand convert(ProtoPackets.QCommand command) {
        // The kickoff command name gives a KickoffCommand, so callers can tell it apart by its
        // class. Every other command stays a generic BaseCommand.
        BaseCommand baseCommand = KickoffCommand.COMMAND.equals(command.command)
                ? new KickoffCommand(command.body)
                : new BaseCommand(command.command, command.body);
        baseCommand.setMessageId(command.mId).setFrom(command.from).setTo(command.to).setDate(command.date);
        return baseCommand;
    }

    /**
     * Null for a notice without receiver, which is not sent.
     */
    static ProtoPackets.QNotice convert(BaseNotice baseNotice) {
        // Callers must handle the null this returns for a null or empty receiver.
        if (baseNotice.getTo() == null || baseNotice.getTo().isEmpty()) {
            return null;
        }
        ProtoPackets.QNotice notice = new ProtoPackets.QNotice();
        notice.mId = orEmpty(baseNotice.getMessageId());
        notice.from = orEmpty(baseNotice.getFrom());
        // Needs no orEmpty, because the check above guarantees it is non-empty.
        notice.to = baseNotice.getTo();
        notice.body = orEmpty(baseNotice.getBody());
        notice.date = baseNotice.getDate();
        return notice;
    }

    static BaseNotice convert(ProtoPackets.QNotice notice) {
        BaseNotice baseNotice = new BaseNotice(notice.body);
        baseNotice.setMessageId(notice.mId).setFrom(notice.from).setTo(notice.to).setDate(notice.date);
        return baseNotice;
    }

    static BaseError convert(ProtoPackets.QError error) {
        // Calling equals on the constant keeps a null error code from throwing; such a code yields
        // a plain BaseError.
        return ConflictError.CODE.equals(error.code)
                ? new ConflictError(error.msg)
                : new BaseError(error.code, error.msg);
    }
}
