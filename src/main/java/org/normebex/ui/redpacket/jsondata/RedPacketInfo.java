/*
 * Holds the red packet JSON models: RedPacketInfo itself plus nested request and result classes.
 * Each of the five request classes calls setTimestamp(getTimestamp()) when constructed. All but
 * UserIdRequest take the user id from the currently selected account. The result classes are built
 * from a JSON string by their static parseJson, which returns null instead of throwing. Parsing
 * and serialising go through a shared gson object. Gson reads and writes the private fields
 * directly, so under its default naming the field names, not the setter names, decide the JSON
 * keys. Several string getters turn null into an empty string.
 */
package org.normebex.ui.redpacket.jsondata;

import java.util.ArrayList;
import java.util.List;

import slider.SliderData;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ErrorLog;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.UserConfig;

/**
 * A flat data item for one packet, usable as a SliderData entry. Every String getter except
 * getMessage maps null to "", so an unset amount reads as "" and can be shown without a null
 * check. getMessage and getCurrencyRates can still return null.
 */
public class RedPacketInfo implements SliderData {

    private String rpmId, href, message, amount, date, currency, type;
    /**
     * Plain ints, so they read 0 until set or filled from data.
     */
    private int uid, chatId, chatType;

    public String getAmount() {

        return amount == null ? "" : amount;
    }

    public int getChatId() {

        return chatId;
    }

    public int getChatType() {

        return chatType;
    }

    public String getCurrency() {

        return currency == null ? "" : currency;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this object.
     */
    public ArrayList<CurrencyRate> getCurrencyRates() {
        return currencyRates;
    }

    private ArrayList<CurrencyRate> currencyRates;

    public String getDate() {

        return date == null ? "" : date;
    }

    public String getHref() {

        return href == null ? "" : href;
    }

    /**
     * Unlike the other string getters, this one has no "" fallback and returns null when the
     * message is unset.
     */
    public String getMessage() {

        return message;
    }

    public String getRpmId() {

        return rpmId == null ? "" : rpmId;
    }

    public String getType() {

        return type == null ? "" : type;
    }

    public int getUid() {

        return uid;
    }

    public void setAmount(String amonut) {
        this.amount = amonut;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getCurrencyRates.
     */
    public void setCurrencyRates(ArrayList<CurrencyRate> currencyRates) {
        this.currencyRates = currencyRates;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setRpmId(String rpmId) {
        this.rpmId = rpmId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * A pair of strings: a money label and its rate. The rate stays text, so nothing here parses
     * or checks it. Both getters return null when unset.
     */
    public static class CurrencyRate implements SliderData {
        private String legalMoney;
        private String rate;

        public String getLegalMoney() {
            return legalMoney;
        }

        public String getRate() {
            return rate;
        }

        public void setLegalMoney(String legalMoney) {
            this.legalMoney = legalMoney;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }

    /**
     * A parsed result carrying a currency list, the day, group and single limits, the remaining
     * count, a result code, two flags and a token. Some members are aliases of each other:
     * getGroupNum and getGroupNumLimit read the same field, setGroupNum and setGroupNumLimit write
     * it, and getEmail and hasEmail both return email.
     */
    public static class GetRpmResult extends RedPacketBase {
        private ArrayList<RedPacketModels.CurrencyItem> currencys;
        private int dayLimit;
        private int groupLimit;
        private int signalLimit;
        private int remain;
        private int resultCode;
        private boolean payPassword;
        private boolean email;
        private String token;
        private int groupNumLimit;

        /**
         * Any exception while parsing is logged under this tag and turns into a null result, so
         * callers must check for null. Gson also yields null for null or empty input. Keys that
         * are missing keep Java defaults. For example, {"resultCode":0,"remain":3} gives remain 3,
         * dayLimit 0, payPassword false and token null, so getTokenValue() returns "".
         */
        public static RedPacketInfo.GetRpmResult parseJson(final String jsonString) {
            RedPacketInfo.GetRpmResult result;
            try {
                result = gson.fromJson(jsonString, RedPacketInfo.GetRpmResult.class);
            } catch (Exception e) {
                ErrorLog.log("GetRpmResultJsonData->parse->", e);
                result = null;
            }
            return result;
        }
        public void setGroupLimit(int groupLimit) {
            this.groupLimit = groupLimit;
        }
        public void setGroupNumLimit(int limit){groupNumLimit=limit;}
        /**
         * Gson fills the payPassword field directly, so this setter's name has no effect on the
         * JSON key it is read from. The same holds for setTokenValue and the token field.
         */
        public void setPayPasswordFlag(boolean payPassword) {
            this.payPassword = payPassword;
        }
        public void setRemain(int remain) {
            this.remain = remain;
        }
        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
        public void setSignalLimit(int signalLimit) {
            this.signalLimit = signalLimit;
        }
        public void setTokenValue(String token) {
            this.token = token;
        }
        public int getGroupNumLimit(){return groupNumLimit;}
        public ArrayList<RedPacketModels.CurrencyItem> getCurrencys() {
            return currencys;
        }
        public int getDayLimit() {
            return dayLimit;
        }
        public int getGroupLimit() {
            return groupLimit;
        }
        public int getGroupNum(){return groupNumLimit;}
        public int getRemain() {
            return remain;
        }
        public int getResultCode() {
            return resultCode;
        }
        public int getSignalLimit() {
            return signalLimit;
        }
        /**
         * Maps a null token to "", so callers cannot tell a missing token from an empty one.
         */
        public String getTokenValue() {
            return token == null ? "" : token;
        }
        public boolean getEmail(){return email;}
        public boolean hasEmail() {
            return email;
        }
        public boolean hasPayPassword() {
            return payPassword;
        }
        public void setGroupNum(int limit){groupNumLimit=limit;}
        public void setCurrencys(ArrayList<RedPacketModels.CurrencyItem> currencys) {
            this.currencys = currencys;
        }
        public void setDayLimit(int dayLimit) {
            this.dayLimit = dayLimit;
        }
        public void setEmail(boolean email){this.email=email;}
    }



    /**
     * A request carrying a packet id and a user id, with type 2. It serialises itself through
     * toJson.
     */
    public static class RedPacketDetailRequest extends RedPacketModels.JsonDataBase {
        private long RPMId;

        /**
         * Field initializers run before this body, so uid already holds the selected account's id
         * here. Call setUid afterwards to use a different user.
         */
        public RedPacketDetailRequest(){
            setTimestamp(getTimestamp());
            setType(2);
        }

        public int getUid() {

            return uid;
        }

        public void setUid(int uid) {

            this.uid = uid;
        }

        /**
         * Read once, when the object is created. A later account switch does not change it, and
         * only setUid does.
         */
        private int uid = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();

        public long getRPMId() {
            return RPMId;
        }

        public void setRPMId(long rpmId) {

            RPMId = rpmId;
        }

        /**
         * Serialises every non-transient field, including RPMId, uid and those inherited from the
         * base. On any exception it logs through FileLog and returns null, so callers must check
         * for null before sending.
         */
        @Override
        public String toJson() {
            String result;

            try {
                result = gson.toJson(this);
            } catch (Exception e) {

                FileLog.error(e);

                result = null;
            }
            return result;
        }
    }


    /**
     * A query request with type 2 that carries the selected account's uid, the device's os and ip,
     * an address starting as "" and a name left null until setName.
     */
    public static class RedPacketQuery extends RedPacketModels.JsonDataBase {

        private long RPMId;
        private int uid;
        private String name;
        /**
         * os and ip are read once, when the object is constructed. A later change on the device
         * only shows up if setOs or setIp is called.
         */
        private String os=AndroidUtilities.getOs();
        private String ip=AndroidUtilities.getIp();
        private String address="";
        public RedPacketQuery(){
            setType(2);
            setTimestamp(getTimestamp());
            // Assigned in the body, after the field initializers, so it is always the selected
            // account's id at construction time.
            uid= UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        }
        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public String getIp() {
            return ip;
        }

        public String getOs() {
            return os;
        }

        public int getUid(){return uid;}
        public long getRPMId(){return RPMId;}

        public void setAddress(String address) {
            this.address = address;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOs(String os) {
            this.os = os;
        }
        public void setRPMId(long RPMId){this.RPMId=RPMId;}
        public void setUid(int uid){this.uid=uid;}
    }
    /**
     * Extends RedPacketBase rather than JsonDataBase and, unlike the other requests, sets no type.
     * The constructor puts the selected account's id into uid through setUserId. publickey stays
     * null until setPublicKey.
     */
    public static class PublicKeyRequest extends RedPacketBase{
        private String publickey;
        private int uid;

        public PublicKeyRequest(){
            setTimestamp(getTimestamp());
            setUserId(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        }

        public String getPublicKey() {return publickey;}

        public int getUserId() {return uid;}

        public void setPublicKey(String publickey) {
            this.publickey = publickey;
        }

        public void setUserId(int uid) {
            this.uid = uid;
        }
    }

    /**
     * The parsed form of a public-key exchange answer. publickey and resultCode have accessors.
     */
    public static class ExchangePublicKeyResult extends RedPacketBase{
        private String publickey;
        private String pubkeyid;
        private int resultCode;

        /**
         * Same contract as the other parseJson methods: a failure is logged with this tag and
         * returns null.
         */
        public static ExchangePublicKeyResult parseJson(final String jsonString) {
            ExchangePublicKeyResult result;
            try {
                result = gson.fromJson(jsonString, ExchangePublicKeyResult.class);
            } catch (Exception e) {
                ErrorLog.log("ExchangePublicKeyResultJsonData->parse->", e);
                result = null;
            }
            return result;
        }

        public String getPublicKey(){return publickey;}

        public int getResultCode() {
            return resultCode;
        }

        public void setPublicKey(String publickey){
            this.publickey=publickey;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }


    /**
     * The only request here that takes its uid from the caller instead of the selected account. It
     * also sets type 2 and calls setTimestamp(getTimestamp()).
     */
    public static class UserIdRequest extends RedPacketModels.JsonDataBase {
        public int getUid() {

            return uid;
        }

        public void setUid(int uid) {

            this.uid = uid;
        }

        private int uid;

        public UserIdRequest(final int uid) {

            this.uid = uid;
            setType(2);
            setTimestamp(getTimestamp());
        }
    }

    /**
     * A request for making a packet. amount is a long here, unlike the String amount in
     * SendRedPacketRequest. The single payPassword field has two accessor pairs,
     * getPassword/getPayPassword and setPassword/setPayPassword, and both write and read the same
     * value.
     */
    public static class RedPacketRequest extends RedPacketModels.JsonDataBase {

        private String payPassword;

        private String message, symbol, name, theme;
        private String token;
        private int uid, chatId, chatType, number, RPMType;
        /**
         * Captured when the object is built, as in RedPacketQuery.
         */
        private String os= AndroidUtilities.getOs();
        private String ip=AndroidUtilities.getIp();
        private String address="";
        private long amount;
        private int pubkeyid;

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public long getAmount() {

            return amount;
        }

        public int getChatId() {

            return chatId;
        }

        public int getChatType() {

            return chatType;
        }

        public String getIp() {
            return ip;
        }


        public String getMessage() {

            return message;
        }

        public int getNumber() {

            return number;
        }

        public String getOs() {
            return os;
        }

        public String getPayPassword() {
            return payPassword;
        }

        public String getPassword(){return payPassword;}

        public int getPubkeyId(){return pubkeyid;}

        public int getRPMType() {

            return RPMType;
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

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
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

        public void setNumber(int number) {
            this.number = number;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setPassword(String payPassword) {
            this.payPassword = payPassword;
        }

        public void setPayPassword(String payPassword){
            this.payPassword=payPassword;
        }

        public void setPubkeyId(int pubkeyid){
            this.pubkeyid=pubkeyid;
        }

        public void setRPMType(int RPMType) {
            this.RPMType = RPMType;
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

        public void setUid(int uid) {
            this.uid = uid;
        }

        /**
         * Fills the packet details from the arguments and takes uid from the selected account.
         * token is left null until setToken, and os, ip and address keep their field defaults.
         */
        public RedPacketRequest(final String password, final String message, final int chatId, final int chatType, final long amount, final int number, final int RPMType, final String symbol, final String name, final int pubkeyid, final String theme) {

            setType(2);
            setTimestamp(getTimestamp());
            this.payPassword = password;
            this.uid = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
            this.message = message;
            this.chatId = chatId;
            this.chatType = chatType;
            this.amount = amount;
            this.number = number;
            this.RPMType = RPMType;
            this.symbol = symbol;
            this.name=name;
            this.pubkeyid=pubkeyid;
            this.theme = theme;

        }

    }

    /**
     * A parsed send result. dayLimit, groupLimit, signalLimit and remain are Strings here, while
     * GetRpmResult holds the same names as ints, so callers that need numbers must parse them. It
     * extends JsonDataBase, unlike the other two result classes.
     */
    public static class SendRpmResult extends RedPacketModels.JsonDataBase{
        private String dayLimit;
        private String groupLimit;
        private String signalLimit;
        private String remain;
        private String message;
        private int chatId;
        private int chatType;
        private int resultCode;
        private int RPMType;
        private long RPMId;
        private int errortimes;

        private int fromUid;
        private String theme;
        private int freezeTime;
        private int countLimit;
        private List<CurrencyRate> currencyRates;
        private ArrayList<SymbolLimit> symbolsLimit;
        private ArrayList<RedPacketModels.CurrencyItem> currencys;

        /**
         * Returns null on any parse exception after logging it, so the caller must null-check
         * before reading resultCode or RPMId.
         */
        public static SendRpmResult parseJson(final String jsonString) {
            SendRpmResult result;
            try {
                result = gson.fromJson(jsonString, SendRpmResult.class);
            } catch (Exception e) {
                ErrorLog.log("SendRpmResultJsonData->parse->", e);
                result = null;
            }
            return result;
        }

        public void setSymbolsLimit(ArrayList<SymbolLimit> currencys){
            this.symbolsLimit=currencys;
        }
        public ArrayList<SymbolLimit> getSymbolsLimit(){return symbolsLimit;}
        public void setTheme(String theme){this.theme=theme;}
        public String getTheme(){return theme;}
        public void setMessage(String message) {
            this.message = message;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }

        public void setChatType(int chatType){
            this.chatType=chatType;
        }

        public void setCountLimit(int countLimit) {
            this.countLimit = countLimit;
        }

        public void setCurrencys(ArrayList<RedPacketModels.CurrencyItem> currencys) {
            this.currencys = currencys;
        }

        public void setFreezeTime(int freezeTime) {
            this.freezeTime = freezeTime;
        }

        public void setRPMId(long RPMId) {
            this.RPMId = RPMId;
        }

        public void setRPMType(int RPMType) {
            this.RPMType = RPMType;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * Writes the field errortimes. Under Gson's default naming that field name, not
         * errorTimes, is the JSON key that gets matched.
         */
        public void setErrorTimes(int errorTimes){this.errortimes=errorTimes;}

        public int getFromUid() {
            return fromUid;
        }

        public void setFromUid(int fromUid) {
            this.fromUid = fromUid;
        }

        public void setCurrencyRates(List<CurrencyRate> currencyRates) {
            this.currencyRates = currencyRates;
        }

        public void setDayLimit(String dayLimit) {
            this.dayLimit = dayLimit;
        }

        public void setGroupLimit(String groupLimit) {
            this.groupLimit = groupLimit;
        }

        public void setRemain(String remain) {
            this.remain = remain;
        }

        public void setSignalLimit(String signalLimit) {
            this.signalLimit = signalLimit;
        }

        public int getChatId() {
            return chatId;
        }

        public int getChatType() {
            return chatType;
        }

        public String getMessage() {
            return message;
        }

        public int getCountLimit() {
            return countLimit;
        }

        public ArrayList<RedPacketModels.CurrencyItem> getCurrencys() {
            return currencys;
        }

        public String getDayLimit() {
            return dayLimit;
        }

        public int getErrorTimes(){return errortimes;}

        public int getFreezeTime() {
            return freezeTime;
        }

        public String getGroupLimit() {
            return groupLimit;
        }

        public long getRPMId() {
            return RPMId;
        }

        public int getRPMType() {
            return RPMType;
        }

        public String getRemain() {
            return remain;
        }

        public int getResultCode() {
            return resultCode;
        }

        public List<CurrencyRate> getCurrencyRates() {
            return currencyRates;
        }

        public String getSignalLimit() {
            return signalLimit;
        }
    }

}
