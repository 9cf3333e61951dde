package infoserver;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class Publiccontact {
  private Publiccontact() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  public interface ResUpdateMomentsOrBuilder extends
      MessageLiteOrBuilder {

    /**
    * <code>int32 code = 1;</code>
    */
    int getCode();

    /**
    * <code>string msg = 2;</code>
    */
    String getMsg();
    /**
    * <code>string msg = 2;</code>
    */
    ByteString
        getMsgBytes();
  }
  public  static final class ResUpdateMoments extends
      GeneratedMessageLite<
          ResUpdateMoments, ResUpdateMoments.Builder> implements
      ResUpdateMomentsOrBuilder {
    private ResUpdateMoments() {
      msg_ = "";
    }
    public static final int CODE_FIELD_NUMBER = 1;
    private int code_;
    /**
    * <code>int32 code = 1;</code>
    */
    @Override
    public int getCode() {
      return code_;
    }
    /**
    * <code>int32 code = 1;</code>
    */
    private void setCode(int value) {
      code_ = value;
    }
    /**
    * <code>int32 code = 1;</code>
    */
    private void clearCode() {
      code_ = 0;
    }

    public static final int MSG_FIELD_NUMBER = 2;
    private String msg_;
    /**
    * <code>string msg = 2;</code>
    */
    @Override
    public String getMsg() {
      return msg_;
    }
    /**
    * <code>string msg = 2;</code>
    */
    @Override
    public ByteString
        getMsgBytes() {
      return ByteString.copyFromUtf8(msg_);
    }
    /**
    * <code>string msg = 2;</code>
    */
    private void setMsg(
        String value) {
      value.getClass();
      msg_ = value;
    }
    /**
    * <code>string msg = 2;</code>
    */
    private void clearMsg() {
      msg_ = getDefaultInstance().getMsg();
    }
    /**
    * <code>string msg = 2;</code>
    */
    private void setMsgBytes(
        ByteString value) {
      AbstractMessageLite.checkByteStringIsUtf8(value);
      msg_ = value.toStringUtf8();
    }

    public static ResUpdateMoments parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ResUpdateMoments parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResUpdateMoments parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ResUpdateMoments parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResUpdateMoments parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ResUpdateMoments parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResUpdateMoments parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ResUpdateMoments parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ResUpdateMoments parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ResUpdateMoments parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ResUpdateMoments parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ResUpdateMoments parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ResUpdateMoments prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ResUpdateMoments, Builder> implements
        ResUpdateMomentsOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
      * <code>int32 code = 1;</code>
      */
      @Override
      public int getCode() {
        return instance.getCode();
      }
      /**
      * <code>int32 code = 1;</code>
      */
      public Builder setCode(int value) {
        copyOnWrite();
        instance.setCode(value);
        return this;
      }
      /**
      * <code>int32 code = 1;</code>
      */
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      /**
      * <code>string msg = 2;</code>
      */
      @Override
      public String getMsg() {
        return instance.getMsg();
      }
      /**
      * <code>string msg = 2;</code>
      */
      @Override
      public ByteString
          getMsgBytes() {
        return instance.getMsgBytes();
      }
      /**
      * <code>string msg = 2;</code>
      */
      public Builder setMsg(
          String value) {
        copyOnWrite();
        instance.setMsg(value);
        return this;
      }
      /**
      * <code>string msg = 2;</code>
      */
      public Builder clearMsg() {
        copyOnWrite();
        instance.clearMsg();
        return this;
      }
      /**
      * <code>string msg = 2;</code>
      */
      public Builder setMsgBytes(
          ByteString value) {
        copyOnWrite();
        instance.setMsgBytes(value);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ResUpdateMoments();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "code_",
              "msg_",
            };
            String info =
                "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0004\u0002\u0208";
            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<ResUpdateMoments> parser = PARSER;
          if (parser == null) {
            synchronized (ResUpdateMoments.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.DefaultInstanceBasedParser<ResUpdateMoments>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final ResUpdateMoments DEFAULT_INSTANCE;
    static {
      ResUpdateMoments defaultInstance = new ResUpdateMoments();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        ResUpdateMoments.class, defaultInstance);
    }

    public static ResUpdateMoments getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ResUpdateMoments> PARSER;

    public static Parser<ResUpdateMoments> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ReqUpdateMomentsOrBuilder extends
      MessageLiteOrBuilder {

    /**
    * <code>int32 selfId = 2;</code>
    */
    int getSelfId();

    /**
    * <code>repeated int32 userId = 1;</code>
    */
    int getUserId(int index);
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    int getUserIdCount();
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    List<Integer> getUserIdList();
  }
  public  static final class ReqUpdateMoments extends
      GeneratedMessageLite<
          ReqUpdateMoments, ReqUpdateMoments.Builder> implements
      ReqUpdateMomentsOrBuilder {
    private ReqUpdateMoments() {
      userId_ = GeneratedMessageLite.emptyIntList();
    }
    public static final int USERID_FIELD_NUMBER = 1;
    private Internal.IntList userId_;
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    @Override
    public List<Integer>
        getUserIdList() {
      return userId_;
    }
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    @Override
    public int getUserIdCount() {
      return userId_.size();
    }
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    @Override
    public int getUserId(int index) {
      return userId_.getInt(index);
    }
    private int userIdMemoizedSerializedSize = -1;
    private void ensureUserIdIsMutable() {
      Internal.IntList tmp = userId_;
      if (!tmp.isModifiable()) {
        userId_ =
            GeneratedMessageLite.mutableCopy(tmp);
      }
    }

    /**
    * <code>repeated int32 userId = 1;</code>
    */
    private void setUserId(
        int index, int value) {
      ensureUserIdIsMutable();
      userId_.setInt(index, value);
    }
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    private void addUserId(int value) {
      ensureUserIdIsMutable();
      userId_.addInt(value);
    }
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    private void addAllUserId(
        Iterable<? extends Integer> values) {
      ensureUserIdIsMutable();
      AbstractMessageLite.addAll(
          values, userId_);
    }
    /**
    * <code>repeated int32 userId = 1;</code>
    */
    private void clearUserId() {
      userId_ = GeneratedMessageLite.emptyIntList();
    }

    public static final int SELFID_FIELD_NUMBER = 2;
    private int selfId_;
    /**
    * <code>int32 selfId = 2;</code>
    */
    @Override
    public int getSelfId() {
      return selfId_;
    }
    /**
    * <code>int32 selfId = 2;</code>
    */
    private void setSelfId(int value) {
      selfId_ = value;
    }
    /**
    * <code>int32 selfId = 2;</code>
    */
    private void clearSelfId() {
      selfId_ = 0;
    }

    public static ReqUpdateMoments parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ReqUpdateMoments parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ReqUpdateMoments parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ReqUpdateMoments parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ReqUpdateMoments parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ReqUpdateMoments parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ReqUpdateMoments parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ReqUpdateMoments parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ReqUpdateMoments parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ReqUpdateMoments parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ReqUpdateMoments parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ReqUpdateMoments parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ReqUpdateMoments prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ReqUpdateMoments, Builder> implements
        ReqUpdateMomentsOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
      * <code>repeated int32 userId = 1;</code>
      */
      @Override
      public List<Integer>
          getUserIdList() {
        return Collections.unmodifiableList(
            instance.getUserIdList());
      }
      /**
      * <code>repeated int32 userId = 1;</code>
      */
      @Override
      public int getUserIdCount() {
        return instance.getUserIdCount();
      }
      /**
      * <code>repeated int32 userId = 1;</code>
      */
      @Override
      public int getUserId(int index) {
        return instance.getUserId(index);
      }
      /**
      * <code>repeated int32 userId = 1;</code>
      */
      public Builder setUserId(
          int index, int value) {
        copyOnWrite();
        instance.setUserId(index, value);
        return this;
      }
      /**
      * <code>repeated int32 userId = 1;</code>
      */
      public Builder addUserId(int value) {
        copyOnWrite();
        instance.addUserId(value);
        return this;
      }
      /**
      * <code>repeated int32 userId = 1;</code>
      */
      public Builder addAllUserId(
          Iterable<? extends Integer> values) {
        copyOnWrite();
        instance.addAllUserId(values);
        return this;
      }
      /**
      * <code>repeated int32 userId = 1;</code>
      */
      public Builder clearUserId() {
        copyOnWrite();
        instance.clearUserId();
        return this;
      }

      /**
      * <code>int32 selfId = 2;</code>
      */
      @Override
      public int getSelfId() {
        return instance.getSelfId();
      }
      /**
      * <code>int32 selfId = 2;</code>
      */
      public Builder setSelfId(int value) {
        copyOnWrite();
        instance.setSelfId(value);
        return this;
      }
      /**
      * <code>int32 selfId = 2;</code>
      */
      public Builder clearSelfId() {
        copyOnWrite();
        instance.clearSelfId();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ReqUpdateMoments();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "userId_",
              "selfId_",
            };
            String info =
                "\0\u0002\0\0\u0001\u0002\u0002\0\u0001\0\u0001'\u0002\u0004";
            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<ReqUpdateMoments> parser = PARSER;
          if (parser == null) {
            synchronized (ReqUpdateMoments.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.DefaultInstanceBasedParser<ReqUpdateMoments>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }


    private static final ReqUpdateMoments DEFAULT_INSTANCE;
    static {
      ReqUpdateMoments defaultInstance = new ReqUpdateMoments();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        ReqUpdateMoments.class, defaultInstance);
    }

    public static ReqUpdateMoments getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ReqUpdateMoments> PARSER;

    public static Parser<ReqUpdateMoments> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
