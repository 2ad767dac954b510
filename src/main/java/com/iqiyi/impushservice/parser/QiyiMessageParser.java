package com.iqiyi.impushservice.parser;

import com.iqiyi.commom.parser.MessageParser;

/**
 * Parser of the own long connection's payloads, which carry the message JSON as it is.
 */
public class QiyiMessageParser extends MessageParser {
}
