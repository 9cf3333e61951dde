package solvavel;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Knockmedia {
    private Knockmedia() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class UploadReq extends GeneratedMessageLite<UploadReq, UploadReq.UploadReqBuilder> implements UploadReqOrBuilder {
        public static final int DATA_FIELD_NUMBER = 3;
        public static final int SESSIONID_FIELD_NUMBER = 2;
        public static final int UID_FIELD_NUMBER = 1;
        private static final UploadReq DEFAULT_INSTANCE;
        private static volatile Parser<UploadReq> PARSER;
        private ByteString data_;
        private String sessionId_;
        private int uid_;

        static {
            UploadReq uploadReq = new UploadReq();
            DEFAULT_INSTANCE = uploadReq;
            GeneratedMessageLite.registerDefaultInstance(UploadReq.class, uploadReq);
        }

        private UploadReq() {
            this.sessionId_ = "";
            this.data_ = ByteString.EMPTY;
        }

        private void clearData() {
            this.data_ = getDefaultInstance().getData();
        }

        private void clearSessionId() {
            this.sessionId_ = getDefaultInstance().getSessionId();
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static UploadReq getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static UploadReqBuilder newBuilder() {
            return (UploadReqBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static UploadReq parseDelimitedFrom(InputStream in) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in);
        }

        public static UploadReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<UploadReq> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setData(ByteString value) {
            value.getClass();
            this.data_ = value;
        }

        private void setSessionId(String value) {
            value.getClass();
            this.sessionId_ = value;
        }

        private void setSessionIdBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.sessionId_ = value.toStringUtf8();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new UploadReq();
                case NEW_BUILDER:
                    return new UploadReqBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0004\u0002Ȉ\u0003\n", new Object[]{"uid_", "sessionId_", "data_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<UploadReq> tmpPARSER = PARSER;
                    if (tmpPARSER != null) {
                        return tmpPARSER;
                    }
                    synchronized (UploadReq.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            tmpPARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpPARSER;
                        }
                    }
                    return tmpPARSER;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public ByteString getData() {
            return this.data_;
        }

        @Override
        public String getSessionId() {
            return this.sessionId_;
        }

        @Override
        public ByteString getSessionIdBytes() {
            return ByteString.copyFromUtf8(this.sessionId_);
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        public static UploadReqBuilder newBuilder(UploadReq prototype) {
            return (UploadReqBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static UploadReq parseDelimitedFrom(InputStream in, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in, extensionRegistry);
        }

        public static UploadReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UploadReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UploadReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UploadReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UploadReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UploadReq parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UploadReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static UploadReq parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UploadReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static final class UploadReqBuilder extends GeneratedMessageLite.Builder<UploadReq, UploadReqBuilder> implements UploadReqOrBuilder {
            private UploadReqBuilder() {
                super(UploadReq.DEFAULT_INSTANCE);
            }

            public UploadReqBuilder clearData() {
                copyOnWrite();
                ((UploadReq) this.instance).clearData();
                return this;
            }

            public UploadReqBuilder clearSessionId() {
                copyOnWrite();
                ((UploadReq) this.instance).clearSessionId();
                return this;
            }

            public UploadReqBuilder clearUid() {
                copyOnWrite();
                ((UploadReq) this.instance).clearUid();
                return this;
            }

            public UploadReqBuilder setData(ByteString value) {
                copyOnWrite();
                ((UploadReq) this.instance).setData(value);
                return this;
            }

            public UploadReqBuilder setSessionId(String value) {
                copyOnWrite();
                ((UploadReq) this.instance).setSessionId(value);
                return this;
            }

            public UploadReqBuilder setSessionIdBytes(ByteString value) {
                copyOnWrite();
                ((UploadReq) this.instance).setSessionIdBytes(value);
                return this;
            }

            public UploadReqBuilder setUid(int value) {
                copyOnWrite();
                ((UploadReq) this.instance).setUid(value);
                return this;
            }

            @Override
            public ByteString getData() {
                return this.instance.getData();
            }

            @Override
            public String getSessionId() {
                return this.instance.getSessionId();
            }

            @Override
            public ByteString getSessionIdBytes() {
                return this.instance.getSessionIdBytes();
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }
        }
    }

    public interface UploadReqOrBuilder extends MessageLiteOrBuilder {
        ByteString getData();

        String getSessionId();

        ByteString getSessionIdBytes();

        int getUid();
    }

    public static final class DownloadReq extends GeneratedMessageLite<DownloadReq, DownloadReq.DownloadReqBuilder> implements DownloadReqOrBuilder {
        public static final int FID_FIELD_NUMBER = 2;
        public static final int UID_FIELD_NUMBER = 1;
        private static final DownloadReq DEFAULT_INSTANCE;
        private static volatile Parser<DownloadReq> PARSER;
        private String fid_;
        private int uid_;

        static {
            DownloadReq downloadReq = new DownloadReq();
            DEFAULT_INSTANCE = downloadReq;
            GeneratedMessageLite.registerDefaultInstance(DownloadReq.class, downloadReq);
        }

        private DownloadReq() {
            this.fid_ = "";
        }

        private void clearFid() {
            this.fid_ = getDefaultInstance().getFid();
        }

        private void clearUid() {
            this.uid_ = 0;
        }

        public static DownloadReq getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static DownloadReqBuilder newBuilder() {
            return (DownloadReqBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static DownloadReq parseDelimitedFrom(InputStream in) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in);
        }

        public static DownloadReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<DownloadReq> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setFid(String value) {
            value.getClass();
            this.fid_ = value;
        }

        private void setFidBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.fid_ = value.toStringUtf8();
        }

        private void setUid(int value) {
            this.uid_ = value;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new DownloadReq();
                case NEW_BUILDER:
                    return new DownloadReqBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002Ȉ", new Object[]{"uid_", "fid_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<DownloadReq> tmpPARSER = PARSER;
                    if (tmpPARSER != null) {
                        return tmpPARSER;
                    }
                    synchronized (DownloadReq.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            tmpPARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpPARSER;
                        }
                    }
                    return tmpPARSER;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public String getFid() {
            return this.fid_;
        }

        @Override
        public ByteString getFidBytes() {
            return ByteString.copyFromUtf8(this.fid_);
        }

        @Override
        public int getUid() {
            return this.uid_;
        }

        public static DownloadReqBuilder newBuilder(DownloadReq prototype) {
            return (DownloadReqBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static DownloadReq parseDelimitedFrom(InputStream in, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in, extensionRegistry);
        }

        public static DownloadReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DownloadReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DownloadReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DownloadReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DownloadReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DownloadReq parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DownloadReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DownloadReq parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DownloadReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static final class DownloadReqBuilder extends GeneratedMessageLite.Builder<DownloadReq, DownloadReqBuilder> implements DownloadReqOrBuilder {
            private DownloadReqBuilder() {
                super(DownloadReq.DEFAULT_INSTANCE);
            }

            public DownloadReqBuilder clearFid() {
                copyOnWrite();
                ((DownloadReq) this.instance).clearFid();
                return this;
            }

            public DownloadReqBuilder clearUid() {
                copyOnWrite();
                ((DownloadReq) this.instance).clearUid();
                return this;
            }

            public DownloadReqBuilder setFid(String value) {
                copyOnWrite();
                ((DownloadReq) this.instance).setFid(value);
                return this;
            }

            public DownloadReqBuilder setFidBytes(ByteString value) {
                copyOnWrite();
                ((DownloadReq) this.instance).setFidBytes(value);
                return this;
            }

            public DownloadReqBuilder setUid(int value) {
                copyOnWrite();
                ((DownloadReq) this.instance).setUid(value);
                return this;
            }

            @Override
            public String getFid() {
                return this.instance.getFid();
            }

            @Override
            public ByteString getFidBytes() {
                return this.instance.getFidBytes();
            }

            @Override
            public int getUid() {
                return this.instance.getUid();
            }
        }
    }

    public interface DownloadReqOrBuilder extends MessageLiteOrBuilder {
        String getFid();

        ByteString getFidBytes();

        int getUid();
    }


    public static final class MediaInfo extends GeneratedMessageLite<MediaInfo, MediaInfo.MediaInfoBuilder> implements MediaInfoOrBuilder {
        public static final int DURATION_FIELD_NUMBER = 4;
        public static final int FID_FIELD_NUMBER = 1;
        public static final int HEIGHT_FIELD_NUMBER = 2;
        public static final int SIZE_FIELD_NUMBER = 5;
        public static final int WIDTH_FIELD_NUMBER = 3;
        private static final MediaInfo DEFAULT_INSTANCE;
        private static volatile Parser<MediaInfo> PARSER;
        private int duration_;
        private String fid_;
        private int height_;
        private int size_;
        private int width_;

        static {
            MediaInfo mediaInfo = new MediaInfo();
            DEFAULT_INSTANCE = mediaInfo;
            GeneratedMessageLite.registerDefaultInstance(MediaInfo.class, mediaInfo);
        }

        private MediaInfo() {
            this.fid_ = "";
        }

        private void clearDuration() {
            this.duration_ = 0;
        }

        private void clearFid() {
            this.fid_ = getDefaultInstance().getFid();
        }

        private void clearHeight() {
            this.height_ = 0;
        }

        private void clearSize() {
            this.size_ = 0;
        }

        private void clearWidth() {
            this.width_ = 0;
        }

        public static MediaInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static MediaInfoBuilder newBuilder() {
            return (MediaInfoBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static MediaInfo parseDelimitedFrom(InputStream in) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in);
        }

        public static MediaInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<MediaInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setDuration(int value) {
            this.duration_ = value;
        }

        private void setFid(String value) {
            value.getClass();
            this.fid_ = value;
        }

        private void setFidBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.fid_ = value.toStringUtf8();
        }

        private void setHeight(int value) {
            this.height_ = value;
        }

        private void setSize(int value) {
            this.size_ = value;
        }

        private void setWidth(int value) {
            this.width_ = value;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new MediaInfo();
                case NEW_BUILDER:
                    return new MediaInfoBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001Ȉ\u0002\u0004\u0003\u0004\u0004\u0004\u0005\u0004", new Object[]{"fid_", "height_", "width_", "duration_", "size_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<MediaInfo> tmpPARSER = PARSER;
                    if (tmpPARSER != null) {
                        return tmpPARSER;
                    }
                    synchronized (MediaInfo.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            tmpPARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpPARSER;
                        }
                    }
                    return tmpPARSER;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public int getDuration() {
            return this.duration_;
        }

        @Override
        public String getFid() {
            return this.fid_;
        }

        @Override
        public ByteString getFidBytes() {
            return ByteString.copyFromUtf8(this.fid_);
        }

        @Override
        public int getHeight() {
            return this.height_;
        }

        @Override
        public int getSize() {
            return this.size_;
        }

        @Override
        public int getWidth() {
            return this.width_;
        }

        public static MediaInfoBuilder newBuilder(MediaInfo prototype) {
            return (MediaInfoBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static MediaInfo parseDelimitedFrom(InputStream in, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in, extensionRegistry);
        }

        public static MediaInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MediaInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static MediaInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MediaInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static MediaInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MediaInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MediaInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MediaInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MediaInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static final class MediaInfoBuilder extends GeneratedMessageLite.Builder<MediaInfo, MediaInfoBuilder> implements MediaInfoOrBuilder {
            private MediaInfoBuilder() {
                super(MediaInfo.DEFAULT_INSTANCE);
            }

            public MediaInfoBuilder clearDuration() {
                copyOnWrite();
                ((MediaInfo) this.instance).clearDuration();
                return this;
            }

            public MediaInfoBuilder clearFid() {
                copyOnWrite();
                ((MediaInfo) this.instance).clearFid();
                return this;
            }

            public MediaInfoBuilder clearHeight() {
                copyOnWrite();
                ((MediaInfo) this.instance).clearHeight();
                return this;
            }

            public MediaInfoBuilder clearSize() {
                copyOnWrite();
                ((MediaInfo) this.instance).clearSize();
                return this;
            }

            public MediaInfoBuilder clearWidth() {
                copyOnWrite();
                ((MediaInfo) this.instance).clearWidth();
                return this;
            }

            public MediaInfoBuilder setDuration(int value) {
                copyOnWrite();
                ((MediaInfo) this.instance).setDuration(value);
                return this;
            }

            public MediaInfoBuilder setFid(String value) {
                copyOnWrite();
                ((MediaInfo) this.instance).setFid(value);
                return this;
            }

            public MediaInfoBuilder setFidBytes(ByteString value) {
                copyOnWrite();
                ((MediaInfo) this.instance).setFidBytes(value);
                return this;
            }

            public MediaInfoBuilder setHeight(int value) {
                copyOnWrite();
                ((MediaInfo) this.instance).setHeight(value);
                return this;
            }

            public MediaInfoBuilder setSize(int value) {
                copyOnWrite();
                ((MediaInfo) this.instance).setSize(value);
                return this;
            }

            public MediaInfoBuilder setWidth(int value) {
                copyOnWrite();
                ((MediaInfo) this.instance).setWidth(value);
                return this;
            }

            @Override
            public int getDuration() {
                return this.instance.getDuration();
            }

            @Override
            public String getFid() {
                return this.instance.getFid();
            }

            @Override
            public ByteString getFidBytes() {
                return this.instance.getFidBytes();
            }

            @Override
            public int getHeight() {
                return this.instance.getHeight();
            }

            @Override
            public int getSize() {
                return this.instance.getSize();
            }

            @Override
            public int getWidth() {
                return this.instance.getWidth();
            }
        }
    }

    public interface MediaInfoOrBuilder extends MessageLiteOrBuilder {
        int getDuration();

        String getFid();

        ByteString getFidBytes();

        int getHeight();

        int getSize();

        int getWidth();
    }

    public static final class UploadRes extends GeneratedMessageLite<UploadRes, UploadRes.UploadResBuilder> implements UploadResOrBuilder {
        public static final int CODE_FIELD_NUMBER = 1;
        public static final int FID_FIELD_NUMBER = 2;
        private static final UploadRes DEFAULT_INSTANCE;
        private static volatile Parser<UploadRes> PARSER;
        private int code_;
        private String fid_;

        static {
            UploadRes uploadRes = new UploadRes();
            DEFAULT_INSTANCE = uploadRes;
            GeneratedMessageLite.registerDefaultInstance(UploadRes.class, uploadRes);
        }

        private UploadRes() {
            this.fid_ = "";
        }

        private void clearCode() {
            this.code_ = 0;
        }

        private void clearFid() {
            this.fid_ = getDefaultInstance().getFid();
        }

        public static UploadRes getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static UploadResBuilder newBuilder() {
            return (UploadResBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static UploadRes parseDelimitedFrom(InputStream in) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in);
        }

        public static UploadRes parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<UploadRes> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setCode(int value) {
            this.code_ = value;
        }

        private void setFid(String value) {
            value.getClass();
            this.fid_ = value;
        }

        private void setFidBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.fid_ = value.toStringUtf8();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new UploadRes();
                case NEW_BUILDER:
                    return new UploadResBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002Ȉ", new Object[]{"code_", "fid_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<UploadRes> tmpPARSER = PARSER;
                    if (tmpPARSER != null) {
                        return tmpPARSER;
                    }
                    synchronized (UploadRes.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            tmpPARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpPARSER;
                        }
                    }
                    return tmpPARSER;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public int getCode() {
            return this.code_;
        }

        @Override
        public String getFid() {
            return this.fid_;
        }

        @Override
        public ByteString getFidBytes() {
            return ByteString.copyFromUtf8(this.fid_);
        }

        public static UploadResBuilder newBuilder(UploadRes prototype) {
            return (UploadResBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static UploadRes parseDelimitedFrom(InputStream in, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in, extensionRegistry);
        }

        public static UploadRes parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UploadRes parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UploadRes parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UploadRes parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static UploadRes parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static UploadRes parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UploadRes parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static UploadRes parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static UploadRes parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static final class UploadResBuilder extends GeneratedMessageLite.Builder<UploadRes, UploadResBuilder> implements UploadResOrBuilder {
            private UploadResBuilder() {
                super(UploadRes.DEFAULT_INSTANCE);
            }

            public UploadResBuilder clearCode() {
                copyOnWrite();
                ((UploadRes) this.instance).clearCode();
                return this;
            }

            public UploadResBuilder clearFid() {
                copyOnWrite();
                ((UploadRes) this.instance).clearFid();
                return this;
            }

            public UploadResBuilder setCode(int value) {
                copyOnWrite();
                ((UploadRes) this.instance).setCode(value);
                return this;
            }

            public UploadResBuilder setFid(String value) {
                copyOnWrite();
                ((UploadRes) this.instance).setFid(value);
                return this;
            }

            public UploadResBuilder setFidBytes(ByteString value) {
                copyOnWrite();
                ((UploadRes) this.instance).setFidBytes(value);
                return this;
            }

            @Override
            public int getCode() {
                return this.instance.getCode();
            }

            @Override
            public String getFid() {
                return this.instance.getFid();
            }

            @Override
            public ByteString getFidBytes() {
                return this.instance.getFidBytes();
            }
        }
    }

    public interface UploadResOrBuilder extends MessageLiteOrBuilder {
        int getCode();

        String getFid();

        ByteString getFidBytes();
    }

    public static final class DownloadRes extends GeneratedMessageLite<DownloadRes, DownloadRes.DownloadResBuilder> implements DownloadResOrBuilder {
        public static final int CODE_FIELD_NUMBER = 1;
        public static final int PART_FIELD_NUMBER = 2;
        private static final DownloadRes DEFAULT_INSTANCE;
        private static volatile Parser<DownloadRes> PARSER;
        private int code_;
        private ByteString part_;

        static {
            DownloadRes downloadRes = new DownloadRes();
            DEFAULT_INSTANCE = downloadRes;
            GeneratedMessageLite.registerDefaultInstance(DownloadRes.class, downloadRes);
        }

        private DownloadRes() {
            this.part_ = ByteString.EMPTY;
        }

        private void clearCode() {
            this.code_ = 0;
        }

        private void clearPart() {
            this.part_ = getDefaultInstance().getPart();
        }

        public static DownloadRes getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static DownloadResBuilder newBuilder() {
            return (DownloadResBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        public static DownloadRes parseDelimitedFrom(InputStream in) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in);
        }

        public static DownloadRes parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<DownloadRes> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setCode(int value) {
            this.code_ = value;
        }

        private void setPart(ByteString value) {
            value.getClass();
            this.part_ = value;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new DownloadRes();
                case NEW_BUILDER:
                    return new DownloadResBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\n", new Object[]{"code_", "part_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<DownloadRes> tmpPARSER = PARSER;
                    if (tmpPARSER != null) {
                        return tmpPARSER;
                    }
                    synchronized (DownloadRes.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            tmpPARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpPARSER;
                        }
                    }
                    return tmpPARSER;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public int getCode() {
            return this.code_;
        }

        @Override
        public ByteString getPart() {
            return this.part_;
        }

        public static DownloadResBuilder newBuilder(DownloadRes prototype) {
            return (DownloadResBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static DownloadRes parseDelimitedFrom(InputStream in, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, in, extensionRegistry);
        }

        public static DownloadRes parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DownloadRes parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DownloadRes parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DownloadRes parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static DownloadRes parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DownloadRes parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DownloadRes parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DownloadRes parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static DownloadRes parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static final class DownloadResBuilder extends GeneratedMessageLite.Builder<DownloadRes, DownloadResBuilder> implements DownloadResOrBuilder {
            private DownloadResBuilder() {
                super(DownloadRes.DEFAULT_INSTANCE);
            }

            public DownloadResBuilder clearCode() {
                copyOnWrite();
                ((DownloadRes) this.instance).clearCode();
                return this;
            }

            public DownloadResBuilder clearPart() {
                copyOnWrite();
                ((DownloadRes) this.instance).clearPart();
                return this;
            }

            public DownloadResBuilder setCode(int value) {
                copyOnWrite();
                ((DownloadRes) this.instance).setCode(value);
                return this;
            }

            public DownloadResBuilder setPart(ByteString value) {
                copyOnWrite();
                ((DownloadRes) this.instance).setPart(value);
                return this;
            }

            @Override
            public int getCode() {
                return this.instance.getCode();
            }

            @Override
            public ByteString getPart() {
                return this.instance.getPart();
            }
        }
    }

    public interface DownloadResOrBuilder extends MessageLiteOrBuilder {
        int getCode();

        ByteString getPart();
    }
}
