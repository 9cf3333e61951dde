/*
 * Builds the payload for sending a packet, as a RedPacketBase object. The constructor fixes the
 * packet details, the sender uid from the selected account, the device id and a fixed origin
 * string. token, nonce, payType, rpmtoken and sign are left for setters. getSignData joins a fixed
 * subset of fields into one pipe-separated string, so setToken and setNonce have to be called
 * before it, or the string carries the text null and the value 0 in their places.
 */
package org.normebex.ui.redpacket.jsondata;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;

public class SendRedPacketRequest extends RedPacketBase {

    /**
     * Kept exactly as passed in and returned unchanged by getPlainPassword.
     */
    private String password;

    private String message,payType,symbol, rpmtoken, sign,name, theme, origin, deviceId;
    private String token;
    /**
     * recvuid is set only by the constructor and is not part of the signed string.
     */
    private int uid, chatId, chatType, number, RPMType, recvuid;
    /**
     * Reads 0 until setNonce is called, and it is the last segment of getSignData.
     */
    private long nonce;

    private String os= AndroidUtilities.getOs();
    private String ip=AndroidUtilities.getIp();
    private String address="";
    /**
     * Kept as text, so the signed string holds the exact characters passed in: "1.50" and "1.5"
     * give different sign data.
     */
    private String amount;

    /**
     * The uid comes from the selected account at construction time, not from an argument. The
     * constructor calls setTimestamp(getTimestamp()) but sets no type.
     */
    public SendRedPacketRequest(final String password, final String message, final int chatId, final int chatType, final String amount, final int number, final int RPMType, final String symbol, final String name, final String theme, final int recvuid) {
        setTimestamp(getTimestamp());

        this.password = password;
        this.uid = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        this.message = message;
        this.chatId = chatId;
        this.chatType = chatType;
        this.amount = amount;
        this.number = number;
        this.RPMType = RPMType;
        this.symbol = symbol;
        this.name=name;
        this.theme = theme;

        // 客户端标识
        this.origin = "origin";
        // 设备唯一标识
        this.deviceId = AndroidUtilities.getDeviceId();

        this.recvuid = recvuid;
    }

    /** What a fingerprint payment signs: the payer, the chat, the packet and the pay way's token and nonce. */
    public String getSignData() {
        // Java string concatenation writes a null token as null and an unset nonce as 0. For
        // example, uid 7, chatId 3, symbol "X", amount "1.50", number 2, RPMType 1, no token and
        // nonce 0 give "7|3|X|1.50|2|1|null|0". The fields message, name, theme, recvuid, payType,
        // rpmtoken, sign, password and deviceId are not included.
        return uid + "|" + chatId + "|" + symbol + "|" + amount + "|" + number + "|" + RPMType + "|" + token + "|" + nonce;
    }

    public String getSymbol() {

        return symbol;
    }

    public String getTheme() {

        return theme;
    }

    public String getToken() {

        return token;
    }

    public int getUid() {

        return uid;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRPMType(int RPMType) {
        this.RPMType = RPMType;
    }


    public void setRpmToken(String rpmtoken){
        this.rpmtoken=rpmtoken;
    }

    /**
     * Stores sign separately from the signed text. Since getSignData leaves sign out, setting it
     * does not change what getSignData returns.
     */
    public void setSign(String sign){
        this.sign=sign;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAddress() {
        return address;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    public String getName() {
        return name;
    }

    /**
     * Returns the raw amount string, which is null if the constructor or setAmount was given null.
     */
    public String getAmountString() {
        return amount;
    }

    public int getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public String getMessage() {
        return message;
    }

    public long getNonce() {
        return nonce;
    }

    public int getNumber() {
        return number;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOs() {
        return os;
    }

    public String getPlainPassword() {
        return password;
    }

    public String getPayType() {
        return payType;
    }


    public int getRPMType() {
        return RPMType;
    }

    public String getRpmToken(){
        return rpmtoken;
    }

    public String getSign(){
        return sign;
    }
}
