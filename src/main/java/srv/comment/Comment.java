package srv.comment;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.Collections;
import java.util.List;

import srv.schema.Schema;

public final class Comment {
    private Comment() {
    }

    public interface RequestOrBuilder extends
            // @@protoc_insertion_point(interface_extends:Request)
            MessageLiteOrBuilder {

        /**
         * <code>int64 aid = 1;</code>
         * @return The aid.
         */
        long getAid();

        /**
         * <code>int64 mid = 2;</code>
         * @return The mid.
         */
        long getMid();

        /**
         * <code>int64 uid = 3;</code>
         * @return The uid.
         */
        long getUid();

        /**
         * <code>int64 operation = 4;</code>
         * @return The operation.
         */
        long getOperation();

        /**
         * <code>int64 lastMid = 5;</code>
         * @return The lastMid.
         */
        long getLastMid();
    }

    /**
     * Protobuf type {@code Request}
     */
    public static  final class Request extends
            GeneratedMessageLite<Request, Request.RequestBuilder2> implements
            // @@protoc_insertion_point(message_implements:Request)
            RequestOrBuilder {
        private Request() {
        }
        public static final int AID_FIELD_NUMBER = 1;
        private long aid_;
        /**
         * <code>int64 aid = 1;</code>
         * @return The aid.
         */
        @Override
        public long getAid() {
            return aid_;
        }
        private void setAid(long value) {

            aid_ = value;
        }
        private void clearAid() {
            aid_ = 0L;
        }

        public static final int MID_FIELD_NUMBER = 2;
        private long mid_;
        /**
         * <code>int64 mid = 2;</code>
         * @return The mid.
         */
        @Override
        public long getMid() {
            return mid_;
        }
        private void setMid(long value) {

            mid_ = value;
        }
        private void clearMid() {

            mid_ = 0L;
        }

        public static final int UID_FIELD_NUMBER = 3;
        private long uid_;
        /**
         * <code>int64 uid = 3;</code>
         * @return The uid.
         */
        @Override
        public long getUid() {
            return uid_;
        }
        private void setUid(long value) {

            uid_ = value;
        }
        private void clearUid() {

            uid_ = 0L;
        }

        public static final int OPERATION_FIELD_NUMBER = 4;
        private long operation_;
        /**
         * <code>int64 operation = 4;</code>
         * @return The operation.
         */
        @Override
        public long getOperation() {
            return operation_;
        }
        private void setOperation(long value) {

            operation_ = value;
        }
        private void clearOperation() {

            operation_ = 0L;
        }

        public static final int LASTMID_FIELD_NUMBER = 5;
        private long lastMid_;
        /**
         * <code>int64 lastMid = 5;</code>
         * @return The lastMid.
         */
        @Override
        public long getLastMid() {
            return lastMid_;
        }
        private void setLastMid(long value) {

            lastMid_ = value;
        }
        private void clearLastMid() {

            lastMid_ = 0L;
        }

        public static Request parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Request parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Request parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Request parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Request parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Request parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Request parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static Request parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Request parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Request parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Request parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static Request parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RequestBuilder2 newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static RequestBuilder2 newBuilder(Request prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code Request}
         */
        public static final class RequestBuilder2 extends
                GeneratedMessageLite.Builder<
                        Request, RequestBuilder2> implements
                // @@protoc_insertion_point(builder_implements:Request)
                RequestOrBuilder {
            // Construct using Request.newBuilder()
            private RequestBuilder2() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int64 aid = 1;</code>
             * @return The aid.
             */
            @Override
            public long getAid() {
                return instance.getAid();
            }
            /**
             * <code>int64 aid = 1;</code>
             * @param value The aid to set.
             * @return This builder for chaining.
             */
            public RequestBuilder2 setAid(long value) {
                copyOnWrite();
                instance.setAid(value);
                return this;
            }
            /**
             * <code>int64 aid = 1;</code>
             * @return This builder for chaining.
             */
            public RequestBuilder2 clearAid() {
                copyOnWrite();
                instance.clearAid();
                return this;
            }

            /**
             * <code>int64 mid = 2;</code>
             * @return The mid.
             */
            @Override
            public long getMid() {
                return instance.getMid();
            }
            /**
             * <code>int64 mid = 2;</code>
             * @param value The mid to set.
             * @return This builder for chaining.
             */
            public RequestBuilder2 setMid(long value) {
                copyOnWrite();
                instance.setMid(value);
                return this;
            }
            /**
             * <code>int64 mid = 2;</code>
             * @return This builder for chaining.
             */
            public RequestBuilder2 clearMid() {
                copyOnWrite();
                instance.clearMid();
                return this;
            }

            /**
             * <code>int64 uid = 3;</code>
             * @return The uid.
             */
            @Override
            public long getUid() {
                return instance.getUid();
            }
            /**
             * <code>int64 uid = 3;</code>
             * @param value The uid to set.
             * @return This builder for chaining.
             */
            public RequestBuilder2 setUid(long value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            /**
             * <code>int64 uid = 3;</code>
             * @return This builder for chaining.
             */
            public RequestBuilder2 clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            /**
             * <code>int64 operation = 4;</code>
             * @return The operation.
             */
            @Override
            public long getOperation() {
                return instance.getOperation();
            }
            /**
             * <code>int64 operation = 4;</code>
             * @param value The operation to set.
             * @return This builder for chaining.
             */
            public RequestBuilder2 setOperation(long value) {
                copyOnWrite();
                instance.setOperation(value);
                return this;
            }
            /**
             * <code>int64 operation = 4;</code>
             * @return This builder for chaining.
             */
            public RequestBuilder2 clearOperation() {
                copyOnWrite();
                instance.clearOperation();
                return this;
            }

            /**
             * <code>int64 lastMid = 5;</code>
             * @return The lastMid.
             */
            @Override
            public long getLastMid() {
                return instance.getLastMid();
            }
            /**
             * <code>int64 lastMid = 5;</code>
             * @param value The lastMid to set.
             * @return This builder for chaining.
             */
            public RequestBuilder2 setLastMid(long value) {
                copyOnWrite();
                instance.setLastMid(value);
                return this;
            }
            /**
             * <code>int64 lastMid = 5;</code>
             * @return This builder for chaining.
             */
            public RequestBuilder2 clearLastMid() {
                copyOnWrite();
                instance.clearLastMid();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:Request)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Request();
                }
                case NEW_BUILDER: {
                    return new RequestBuilder2();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "aid_",
                            "mid_",
                            "uid_",
                            "operation_",
                            "lastMid_",
                    };
                    String info =
                            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0002\u0002"
                                    + "\u0002\u0003\u0002\u0004\u0002\u0005\u0002";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Request> parser = PARSER;
                    if (parser == null) {
                        synchronized (Request.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Request>(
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
            }
            throw new UnsupportedOperationException();
        }



        // @@protoc_insertion_point(class_scope:Request)
        private static final Request DEFAULT_INSTANCE;
        static {
            Request defaultInstance = new Request();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    Request.class, defaultInstance);
        }

        public static Request getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Request> PARSER;

    }

    public interface ResponseOrBuilder extends
            // @@protoc_insertion_point(interface_extends:Response)
            MessageLiteOrBuilder {

        /**
         * <code>string message = 1;</code>
         * @return The message.
         */
        String getMessage();
        /**
         * <code>string message = 1;</code>
         * @return The bytes for message.
         */
        ByteString
        getMessageBytes();

        /**
         * <code>int64 code = 2;</code>
         * @return The code.
         */
        long getCode();

        /**
         * <code>string err = 3;</code>
         * @return The err.
         */
        String getErr();
        /**
         * <code>string err = 3;</code>
         * @return The bytes for err.
         */
        ByteString
        getErrBytes();
    }

    /**
     * Protobuf type {@code Response}
     */
    public static  final class Response extends
            GeneratedMessageLite<Response, Response.ResponseBuilder> implements
            // @@protoc_insertion_point(message_implements:Response)
            ResponseOrBuilder {
        private Response() {
            err_ = "";
            message_ = "";
        }
        public static final int MESSAGE_FIELD_NUMBER = 1;
        private String message_;
        /**
         * <code>string message = 1;</code>
         * @return The message.
         */
        @Override
        public String getMessage() {
            return message_;
        }
        /**
         * <code>string message = 1;</code>
         * @return The bytes for message.
         */
        @Override
        public ByteString
        getMessageBytes() {
            return ByteString.copyFromUtf8(message_);
        }
        /**
         * <code>string message = 1;</code>
         * @param value The message to set.
         */
        private void setMessage(
                String value) {
            value.getClass();

            message_ = value;
        }
        /**
         * <code>string message = 1;</code>
         */
        private void clearMessage() {

            message_ = getDefaultInstance().getMessage();
        }
        /**
         * <code>string message = 1;</code>
         * @param value The bytes for message to set.
         */
        private void setMessageBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            message_ = value.toStringUtf8();

        }

        public static final int CODE_FIELD_NUMBER = 2;
        private long code_;
        /**
         * <code>int64 code = 2;</code>
         * @return The code.
         */
        @Override
        public long getCode() {
            return code_;
        }
        /**
         * <code>int64 code = 2;</code>
         * @param value The code to set.
         */
        private void setCode(long value) {

            code_ = value;
        }
        /**
         * <code>int64 code = 2;</code>
         */
        private void clearCode() {

            code_ = 0L;
        }

        public static final int ERR_FIELD_NUMBER = 3;
        private String err_;
        /**
         * <code>string err = 3;</code>
         * @return The err.
         */
        @Override
        public String getErr() {
            return err_;
        }
        /**
         * <code>string err = 3;</code>
         * @return The bytes for err.
         */
        @Override
        public ByteString
        getErrBytes() {
            return ByteString.copyFromUtf8(err_);
        }
        /**
         * <code>string err = 3;</code>
         * @param value The err to set.
         */
        private void setErr(
                String value) {
            value.getClass();

            err_ = value;
        }
        /**
         * <code>string err = 3;</code>
         */
        private void clearErr() {

            err_ = getDefaultInstance().getErr();
        }
        /**
         * <code>string err = 3;</code>
         * @param value The bytes for err to set.
         */
        private void setErrBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            err_ = value.toStringUtf8();

        }


        public static Response parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Response parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Response parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Response parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Response parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static Response parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Response parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static Response parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Response parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Response parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Response parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static Response parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ResponseBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static ResponseBuilder newBuilder(Response prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code Response}
         */
        public static final class ResponseBuilder extends
                GeneratedMessageLite.Builder<
                        Response, ResponseBuilder> implements
                // @@protoc_insertion_point(builder_implements:Response)
                ResponseOrBuilder {
            // Construct using Response.newBuilder()
            private ResponseBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string message = 1;</code>
             * @return The message.
             */
            @Override
            public String getMessage() {
                return instance.getMessage();
            }
            /**
             * <code>string message = 1;</code>
             * @return The bytes for message.
             */
            @Override
            public ByteString
            getMessageBytes() {
                return instance.getMessageBytes();
            }
            /**
             * <code>string message = 1;</code>
             * @param value The message to set.
             * @return This builder for chaining.
             */
            public ResponseBuilder setMessage(
                    String value) {
                copyOnWrite();
                instance.setMessage(value);
                return this;
            }
            /**
             * <code>string message = 1;</code>
             * @return This builder for chaining.
             */
            public ResponseBuilder clearMessage() {
                copyOnWrite();
                instance.clearMessage();
                return this;
            }
            /**
             * <code>string message = 1;</code>
             * @param value The bytes for message to set.
             * @return This builder for chaining.
             */
            public ResponseBuilder setMessageBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMessageBytes(value);
                return this;
            }

            /**
             * <code>int64 code = 2;</code>
             * @return The code.
             */
            @Override
            public long getCode() {
                return instance.getCode();
            }
            /**
             * <code>int64 code = 2;</code>
             * @param value The code to set.
             * @return This builder for chaining.
             */
            public ResponseBuilder setCode(long value) {
                copyOnWrite();
                instance.setCode(value);
                return this;
            }
            /**
             * <code>int64 code = 2;</code>
             * @return This builder for chaining.
             */
            public ResponseBuilder clearCode() {
                copyOnWrite();
                instance.clearCode();
                return this;
            }

            /**
             * <code>string err = 3;</code>
             * @return The err.
             */
            @Override
            public String getErr() {
                return instance.getErr();
            }
            /**
             * <code>string err = 3;</code>
             * @return The bytes for err.
             */
            @Override
            public ByteString
            getErrBytes() {
                return instance.getErrBytes();
            }
            /**
             * <code>string err = 3;</code>
             * @param value The err to set.
             * @return This builder for chaining.
             */
            public ResponseBuilder setErr(
                    String value) {
                copyOnWrite();
                instance.setErr(value);
                return this;
            }
            /**
             * <code>string err = 3;</code>
             * @return This builder for chaining.
             */
            public ResponseBuilder clearErr() {
                copyOnWrite();
                instance.clearErr();
                return this;
            }
            /**
             * <code>string err = 3;</code>
             * @param value The bytes for err to set.
             * @return This builder for chaining.
             */
            public ResponseBuilder setErrBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setErrBytes(value);
                return this;
            }

            // @@protoc_insertion_point(builder_scope:Response)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Response();
                }
                case NEW_BUILDER: {
                    return new ResponseBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "message_",
                            "code_",
                            "err_",
                    };
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002"
                                    + "\u0002\u0003\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Response> parser = PARSER;
                    if (parser == null) {
                        synchronized (Response.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Response>(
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
            }
            throw new UnsupportedOperationException();
        }


        // @@protoc_insertion_point(class_scope:Response)
        private static final Response DEFAULT_INSTANCE;
        static {
            Response defaultInstance = new Response();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    Response.class, defaultInstance);
        }
        public static Response getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Response> PARSER;
    }


    public interface DelRequestOrBuilder extends
            // @@protoc_insertion_point(interface_extends:DelRequest)
            MessageLiteOrBuilder {

        /**
         * <code>int64 aid = 1;</code>
         * @return The aid.
         */
        long getAid();

        /**
         * <code>int64 mid = 2;</code>
         * @return The mid.
         */
        long getMid();

        /**
         * <code>int64 uid = 3;</code>
         * @return The uid.
         */
        long getUid();

        /**
         * <code>int64 muid = 4;</code>
         * @return The muid.
         */
        long getMuid();

        /**
         * <code>int32 delType = 5;</code>
         * @return The delType.
         */
        int getDelType();
    }

    /**
     * Protobuf type {@code DelRequest}
     */
    public static  final class DelRequest extends
            GeneratedMessageLite<DelRequest, DelRequest.DelRequestBuilder> implements
            // @@protoc_insertion_point(message_implements:DelRequest)
            DelRequestOrBuilder {
        private DelRequest() {
        }
        public static final int AID_FIELD_NUMBER = 1;
        private long aid_;
        /**
         * <code>int64 aid = 1;</code>
         * @return The aid.
         */
        @Override
        public long getAid() {
            return aid_;
        }
        /**
         * <code>int64 aid = 1;</code>
         * @param value The aid to set.
         */
        private void setAid(long value) {

            aid_ = value;
        }
        /**
         * <code>int64 aid = 1;</code>
         */
        private void clearAid() {

            aid_ = 0L;
        }

        public static final int MID_FIELD_NUMBER = 2;
        private long mid_;
        /**
         * <code>int64 mid = 2;</code>
         * @return The mid.
         */
        @Override
        public long getMid() {
            return mid_;
        }
        /**
         * <code>int64 mid = 2;</code>
         * @param value The mid to set.
         */
        private void setMid(long value) {

            mid_ = value;
        }
        /**
         * <code>int64 mid = 2;</code>
         */
        private void clearMid() {

            mid_ = 0L;
        }

        public static final int UID_FIELD_NUMBER = 3;
        private long uid_;
        /**
         * <code>int64 uid = 3;</code>
         * @return The uid.
         */
        @Override
        public long getUid() {
            return uid_;
        }
        /**
         * <code>int64 uid = 3;</code>
         * @param value The uid to set.
         */
        private void setUid(long value) {

            uid_ = value;
        }
        /**
         * <code>int64 uid = 3;</code>
         */
        private void clearUid() {

            uid_ = 0L;
        }

        public static final int MUID_FIELD_NUMBER = 4;
        private long muid_;
        /**
         * <code>int64 muid = 4;</code>
         * @return The muid.
         */
        @Override
        public long getMuid() {
            return muid_;
        }
        /**
         * <code>int64 muid = 4;</code>
         * @param value The muid to set.
         */
        private void setMuid(long value) {

            muid_ = value;
        }
        /**
         * <code>int64 muid = 4;</code>
         */
        private void clearMuid() {

            muid_ = 0L;
        }

        public static final int DELTYPE_FIELD_NUMBER = 5;
        private int delType_;
        /**
         * <code>int32 delType = 5;</code>
         * @return The delType.
         */
        @Override
        public int getDelType() {
            return delType_;
        }
        /**
         * <code>int32 delType = 5;</code>
         * @param value The delType to set.
         */
        private void setDelType(int value) {

            delType_ = value;
        }
        /**
         * <code>int32 delType = 5;</code>
         */
        private void clearDelType() {

            delType_ = 0;
        }

        public static DelRequest parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static DelRequest parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static DelRequest parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static DelRequest parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static DelRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static DelRequest parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static DelRequest parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static DelRequest parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static DelRequest parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static DelRequest parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static DelRequest parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static DelRequest parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DelRequestBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static DelRequestBuilder newBuilder(DelRequest prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code DelRequest}
         */
        public static final class DelRequestBuilder extends
                GeneratedMessageLite.Builder<
                        DelRequest, DelRequestBuilder> implements
                // @@protoc_insertion_point(builder_implements:DelRequest)
                DelRequestOrBuilder {
            // Construct using DelRequest.newBuilder()
            private DelRequestBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int64 aid = 1;</code>
             * @return The aid.
             */
            @Override
            public long getAid() {
                return instance.getAid();
            }
            /**
             * <code>int64 aid = 1;</code>
             * @param value The aid to set.
             * @return This builder for chaining.
             */
            public DelRequestBuilder setAid(long value) {
                copyOnWrite();
                instance.setAid(value);
                return this;
            }
            /**
             * <code>int64 aid = 1;</code>
             * @return This builder for chaining.
             */
            public DelRequestBuilder clearAid() {
                copyOnWrite();
                instance.clearAid();
                return this;
            }

            /**
             * <code>int64 mid = 2;</code>
             * @return The mid.
             */
            @Override
            public long getMid() {
                return instance.getMid();
            }
            /**
             * <code>int64 mid = 2;</code>
             * @param value The mid to set.
             * @return This builder for chaining.
             */
            public DelRequestBuilder setMid(long value) {
                copyOnWrite();
                instance.setMid(value);
                return this;
            }
            /**
             * <code>int64 mid = 2;</code>
             * @return This builder for chaining.
             */
            public DelRequestBuilder clearMid() {
                copyOnWrite();
                instance.clearMid();
                return this;
            }

            /**
             * <code>int64 uid = 3;</code>
             * @return The uid.
             */
            @Override
            public long getUid() {
                return instance.getUid();
            }
            /**
             * <code>int64 uid = 3;</code>
             * @param value The uid to set.
             * @return This builder for chaining.
             */
            public DelRequestBuilder setUid(long value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            /**
             * <code>int64 uid = 3;</code>
             * @return This builder for chaining.
             */
            public DelRequestBuilder clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            /**
             * <code>int64 muid = 4;</code>
             * @return The muid.
             */
            @Override
            public long getMuid() {
                return instance.getMuid();
            }
            /**
             * <code>int64 muid = 4;</code>
             * @param value The muid to set.
             * @return This builder for chaining.
             */
            public DelRequestBuilder setMuid(long value) {
                copyOnWrite();
                instance.setMuid(value);
                return this;
            }
            /**
             * <code>int64 muid = 4;</code>
             * @return This builder for chaining.
             */
            public DelRequestBuilder clearMuid() {
                copyOnWrite();
                instance.clearMuid();
                return this;
            }

            /**
             * <code>int32 delType = 5;</code>
             * @return The delType.
             */
            @Override
            public int getDelType() {
                return instance.getDelType();
            }
            /**
             * <code>int32 delType = 5;</code>
             * @param value The delType to set.
             * @return This builder for chaining.
             */
            public DelRequestBuilder setDelType(int value) {
                copyOnWrite();
                instance.setDelType(value);
                return this;
            }
            /**
             * <code>int32 delType = 5;</code>
             * @return This builder for chaining.
             */
            public DelRequestBuilder clearDelType() {
                copyOnWrite();
                instance.clearDelType();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:DelRequest)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new DelRequest();
                }
                case NEW_BUILDER: {
                    return new DelRequestBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "aid_",
                            "mid_",
                            "uid_",
                            "muid_",
                            "delType_",
                    };
                    String info =
                            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0002\u0002"
                                    + "\u0002\u0003\u0002\u0004\u0002\u0005\u0004";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<DelRequest> parser = PARSER;
                    if (parser == null) {
                        synchronized (DelRequest.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<DelRequest>(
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
            }
            throw new UnsupportedOperationException();
        }


        // @@protoc_insertion_point(class_scope:DelRequest)
        private static final DelRequest DEFAULT_INSTANCE;
        static {
            DelRequest defaultInstance = new DelRequest();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    DelRequest.class, defaultInstance);
        }
        public static DelRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<DelRequest> PARSER;
    }

    public interface PushMsgReqOrBuilder extends
            // @@protoc_insertion_point(interface_extends:PushMsgReq)
            MessageLiteOrBuilder {

        /**
         * <code>int32 uid = 1;</code>
         * @return The uid.
         */
        int getUid();

        /**
         * <code>repeated int64 cids = 2;</code>
         * @return A list containing the cids.
         */
        List<Long> getCidsList();
        /**
         * <code>repeated int64 cids = 2;</code>
         * @return The count of cids.
         */
        int getCidsCount();
        /**
         * <code>repeated int64 cids = 2;</code>
         * @param index The index of the element to return.
         * @return The cids at the given index.
         */
        long getCids(int index);
    }

    /**
     * Protobuf type {@code PushMsgReq}
     */
    public static final class PushMsgReq extends
            GeneratedMessageLite<PushMsgReq, PushMsgReq.PushMsgReqBuilder> implements
            // @@protoc_insertion_point(message_implements:PushMsgReq)
            PushMsgReqOrBuilder {
        private PushMsgReq() {
        }
        public static final int UID_FIELD_NUMBER = 1;
        private int uid_;
        /**
         * <code>int32 uid = 1;</code>
         * @return The uid.
         */
        @Override
        public int getUid() {
            return uid_;
        }
        /**
         * <code>int32 uid = 1;</code>
         * @param value The uid to set.
         */
        private void setUid(int value) {

            uid_ = value;
        }
        /**
         * <code>int32 uid = 1;</code>
         */
        private void clearUid() {

            uid_ = 0;
        }

        public static final int CIDS_FIELD_NUMBER = 2;
        private int cidsMemoizedSerializedSize = -1;
        private Internal.LongList cids_ = emptyLongList();
        /**
         * <code>repeated int64 cids = 2;</code>
         * @return A list containing the cids.
         */
        @Override
        public List<Long>
        getCidsList() {
            return cids_;
        }
        /**
         * <code>repeated int64 cids = 2;</code>
         * @return The count of cids.
         */
        @Override
        public int getCidsCount() {
            return cids_.size();
        }
        /**
         * <code>repeated int64 cids = 2;</code>
         * @param index The index of the element to return.
         * @return The cids at the given index.
         */
        @Override
        public long getCids(int index) {
            return cids_.getLong(index);
        }
        private void ensureCidsIsMutable() {
            Internal.LongList tmp = cids_;
            if (!tmp.isModifiable()) {
                cids_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated int64 cids = 2;</code>
         * @param index The index to set the value at.
         * @param value The cids to set.
         */
        private void setCids(
                int index, long value) {
            ensureCidsIsMutable();
            cids_.setLong(index, value);
        }
        /**
         * <code>repeated int64 cids = 2;</code>
         * @param value The cids to add.
         */
        private void addCids(long value) {
            ensureCidsIsMutable();
            cids_.addLong(value);
        }
        /**
         * <code>repeated int64 cids = 2;</code>
         * @param values The cids to add.
         */
        private void addAllCids(
                Iterable<? extends Long> values) {
            ensureCidsIsMutable();
            AbstractMessageLite.addAll(
                    values, cids_);
        }
        /**
         * <code>repeated int64 cids = 2;</code>
         */
        private void clearCids() {
            cids_ = emptyLongList();
        }

        public static PushMsgReq parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PushMsgReq parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PushMsgReq parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PushMsgReq parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PushMsgReq parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PushMsgReq parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PushMsgReq parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static PushMsgReq parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static PushMsgReq parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static PushMsgReq parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static PushMsgReq parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static PushMsgReq parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushMsgReqBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static PushMsgReqBuilder newBuilder(PushMsgReq prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code PushMsgReq}
         */
        public static final class PushMsgReqBuilder extends
                GeneratedMessageLite.Builder<
                        PushMsgReq, PushMsgReqBuilder> implements
                // @@protoc_insertion_point(builder_implements:PushMsgReq)
                PushMsgReqOrBuilder {
            // Construct using PushMsgReq.newBuilder()
            private PushMsgReqBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int32 uid = 1;</code>
             * @return The uid.
             */
            @Override
            public int getUid() {
                return instance.getUid();
            }
            /**
             * <code>int32 uid = 1;</code>
             * @param value The uid to set.
             * @return This builder for chaining.
             */
            public PushMsgReqBuilder setUid(int value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            /**
             * <code>int32 uid = 1;</code>
             * @return This builder for chaining.
             */
            public PushMsgReqBuilder clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            /**
             * <code>repeated int64 cids = 2;</code>
             * @return A list containing the cids.
             */
            @Override
            public List<Long>
            getCidsList() {
                return Collections.unmodifiableList(
                        instance.getCidsList());
            }
            /**
             * <code>repeated int64 cids = 2;</code>
             * @return The count of cids.
             */
            @Override
            public int getCidsCount() {
                return instance.getCidsCount();
            }
            /**
             * <code>repeated int64 cids = 2;</code>
             * @param index The index of the element to return.
             * @return The cids at the given index.
             */
            @Override
            public long getCids(int index) {
                return instance.getCids(index);
            }
            /**
             * <code>repeated int64 cids = 2;</code>
             * @param index The index to set the value at.
             * @param value The cids to set.
             * @return This builder for chaining.
             */
            public PushMsgReqBuilder setCids(
                    int index, long value) {
                copyOnWrite();
                instance.setCids(index, value);
                return this;
            }
            /**
             * <code>repeated int64 cids = 2;</code>
             * @param value The cids to add.
             * @return This builder for chaining.
             */
            public PushMsgReqBuilder addCids(long value) {
                copyOnWrite();
                instance.addCids(value);
                return this;
            }
            /**
             * <code>repeated int64 cids = 2;</code>
             * @param values The cids to add.
             * @return This builder for chaining.
             */
            public PushMsgReqBuilder addAllCids(
                    Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllCids(values);
                return this;
            }
            /**
             * <code>repeated int64 cids = 2;</code>
             * @return This builder for chaining.
             */
            public PushMsgReqBuilder clearCids() {
                copyOnWrite();
                instance.clearCids();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:PushMsgReq)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new PushMsgReq();
                }
                case NEW_BUILDER: {
                    return new PushMsgReqBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "uid_",
                            "cids_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0004\u0002"
                                    + "%";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<PushMsgReq> parser = PARSER;
                    if (parser == null) {
                        synchronized (PushMsgReq.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<PushMsgReq>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:PushMsgReq)
        private static final PushMsgReq DEFAULT_INSTANCE;
        static {
            PushMsgReq defaultInstance = new PushMsgReq();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    PushMsgReq.class, defaultInstance);
        }
        public static PushMsgReq getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<PushMsgReq> PARSER;
    }

    public interface MsgInfoOrBuilder extends
            // @@protoc_insertion_point(interface_extends:MsgInfo)
            MessageLiteOrBuilder {

        /**
         * <code>int64 cmid = 1;</code>
         * @return The cmid.
         */
        long getCmid();

        /**
         * <code>int32 uid = 2;</code>
         * @return The uid.
         */
        int getUid();

        /**
         * <code>int32 type = 3;</code>
         * @return The type.
         */
        int getType();

        /**
         * <code>int32 commentUid = 4;</code>
         * @return The commentUid.
         */
        int getCommentUid();

        /**
         * <code>int32 toUid = 5;</code>
         * @return The toUid.
         */
        int getToUid();

        /**
         * <code>int64 cid = 6;</code>
         * @return The cid.
         */
        long getCid();

        /**
         * <code>int64 mid = 7;</code>
         * @return The mid.
         */
        long getMid();

        /**
         * <code>int32 textType = 8;</code>
         * @return The textType.
         */
        int getTextType();

        /**
         * <code>string content = 9;</code>
         * @return The content.
         */
        String getContent();
        /**
         * <code>string content = 9;</code>
         * @return The bytes for content.
         */
        ByteString
        getContentBytes();

        /**
         * <code>int64 postTime = 10;</code>
         * @return The postTime.
         */
        long getPostTime();

        /**
         * <code>int64 updateTime = 11;</code>
         * @return The updateTime.
         */
        long getUpdateTime();

        /**
         * <code>string momentText = 12;</code>
         * @return The momentText.
         */
        String getMomentText();
        /**
         * <code>string momentText = 12;</code>
         * @return The bytes for momentText.
         */
        ByteString
        getMomentTextBytes();

        /**
         * <code>string momentFid = 13;</code>
         * @return The momentFid.
         */
        String getMomentFid();
        /**
         * <code>string momentFid = 13;</code>
         * @return The bytes for momentFid.
         */
        ByteString
        getMomentFidBytes();

        /**
         * <code>string momentFileName = 14;</code>
         * @return The momentFileName.
         */
        String getMomentFileName();
        /**
         * <code>string momentFileName = 14;</code>
         * @return The bytes for momentFileName.
         */
        ByteString
        getMomentFileNameBytes();

        /**
         * <code>int32 commentType = 15;</code>
         * @return The commentType.
         */
        int getCommentType();

        /**
         * <code>int32 commentOperation = 16;</code>
         * @return The commentOperation.
         */
        int getCommentOperation();

        /**
         * <code>bool isDeleted = 17;</code>
         * @return The isDeleted.
         */
        boolean getIsDeleted();

        /**
         * <code>bool isPull = 18;</code>
         * @return The isPull.
         */
        boolean getIsPull();
    }

    /**
     * Protobuf type {@code MsgInfo}
     */
    public static final class MsgInfo extends
            GeneratedMessageLite<MsgInfo, MsgInfo.MsgInfoBuilder> implements
            // @@protoc_insertion_point(message_implements:MsgInfo)
            MsgInfoOrBuilder {
        private MsgInfo() {
            content_ = "";
            momentText_ = "";
            momentFid_ = "";
            momentFileName_ = "";
        }
        public static final int CMID_FIELD_NUMBER = 1;
        private long cmid_;
        /**
         * <code>int64 cmid = 1;</code>
         * @return The cmid.
         */
        @Override
        public long getCmid() {
            return cmid_;
        }
        /**
         * <code>int64 cmid = 1;</code>
         * @param value The cmid to set.
         */
        private void setCmid(long value) {

            cmid_ = value;
        }
        /**
         * <code>int64 cmid = 1;</code>
         */
        private void clearCmid() {

            cmid_ = 0L;
        }

        public static final int UID_FIELD_NUMBER = 2;
        private int uid_;
        /**
         * <code>int32 uid = 2;</code>
         * @return The uid.
         */
        @Override
        public int getUid() {
            return uid_;
        }
        /**
         * <code>int32 uid = 2;</code>
         * @param value The uid to set.
         */
        private void setUid(int value) {

            uid_ = value;
        }
        /**
         * <code>int32 uid = 2;</code>
         */
        private void clearUid() {

            uid_ = 0;
        }

        public static final int TYPE_FIELD_NUMBER = 3;
        private int type_;
        /**
         * <code>int32 type = 3;</code>
         * @return The type.
         */
        @Override
        public int getType() {
            return type_;
        }
        /**
         * <code>int32 type = 3;</code>
         * @param value The type to set.
         */
        private void setType(int value) {

            type_ = value;
        }
        /**
         * <code>int32 type = 3;</code>
         */
        private void clearType() {

            type_ = 0;
        }

        public static final int COMMENTUID_FIELD_NUMBER = 4;
        private int commentUid_;
        /**
         * <code>int32 commentUid = 4;</code>
         * @return The commentUid.
         */
        @Override
        public int getCommentUid() {
            return commentUid_;
        }
        /**
         * <code>int32 commentUid = 4;</code>
         * @param value The commentUid to set.
         */
        private void setCommentUid(int value) {

            commentUid_ = value;
        }
        /**
         * <code>int32 commentUid = 4;</code>
         */
        private void clearCommentUid() {

            commentUid_ = 0;
        }

        public static final int TOUID_FIELD_NUMBER = 5;
        private int toUid_;
        /**
         * <code>int32 toUid = 5;</code>
         * @return The toUid.
         */
        @Override
        public int getToUid() {
            return toUid_;
        }
        /**
         * <code>int32 toUid = 5;</code>
         * @param value The toUid to set.
         */
        private void setToUid(int value) {

            toUid_ = value;
        }
        /**
         * <code>int32 toUid = 5;</code>
         */
        private void clearToUid() {

            toUid_ = 0;
        }

        public static final int CID_FIELD_NUMBER = 6;
        private long cid_;
        /**
         * <code>int64 cid = 6;</code>
         * @return The cid.
         */
        @Override
        public long getCid() {
            return cid_;
        }
        /**
         * <code>int64 cid = 6;</code>
         * @param value The cid to set.
         */
        private void setCid(long value) {

            cid_ = value;
        }
        /**
         * <code>int64 cid = 6;</code>
         */
        private void clearCid() {

            cid_ = 0L;
        }

        public static final int MID_FIELD_NUMBER = 7;
        private long mid_;
        /**
         * <code>int64 mid = 7;</code>
         * @return The mid.
         */
        @Override
        public long getMid() {
            return mid_;
        }
        /**
         * <code>int64 mid = 7;</code>
         * @param value The mid to set.
         */
        private void setMid(long value) {

            mid_ = value;
        }
        /**
         * <code>int64 mid = 7;</code>
         */
        private void clearMid() {

            mid_ = 0L;
        }

        public static final int TEXTTYPE_FIELD_NUMBER = 8;
        private int textType_;
        /**
         * <code>int32 textType = 8;</code>
         * @return The textType.
         */
        @Override
        public int getTextType() {
            return textType_;
        }
        /**
         * <code>int32 textType = 8;</code>
         * @param value The textType to set.
         */
        private void setTextType(int value) {

            textType_ = value;
        }
        /**
         * <code>int32 textType = 8;</code>
         */
        private void clearTextType() {

            textType_ = 0;
        }

        public static final int CONTENT_FIELD_NUMBER = 9;
        private String content_;
        /**
         * <code>string content = 9;</code>
         * @return The content.
         */
        @Override
        public String getContent() {
            return content_;
        }
        /**
         * <code>string content = 9;</code>
         * @return The bytes for content.
         */
        @Override
        public ByteString
        getContentBytes() {
            return ByteString.copyFromUtf8(content_);
        }
        /**
         * <code>string content = 9;</code>
         * @param value The content to set.
         */
        private void setContent(
                String value) {
            value.getClass();

            content_ = value;
        }
        /**
         * <code>string content = 9;</code>
         */
        private void clearContent() {

            content_ = getDefaultInstance().getContent();
        }
        /**
         * <code>string content = 9;</code>
         * @param value The bytes for content to set.
         */
        private void setContentBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            content_ = value.toStringUtf8();

        }

        public static final int POSTTIME_FIELD_NUMBER = 10;
        private long postTime_;
        /**
         * <code>int64 postTime = 10;</code>
         * @return The postTime.
         */
        @Override
        public long getPostTime() {
            return postTime_;
        }
        /**
         * <code>int64 postTime = 10;</code>
         * @param value The postTime to set.
         */
        private void setPostTime(long value) {

            postTime_ = value;
        }
        /**
         * <code>int64 postTime = 10;</code>
         */
        private void clearPostTime() {

            postTime_ = 0L;
        }

        public static final int UPDATETIME_FIELD_NUMBER = 11;
        private long updateTime_;
        /**
         * <code>int64 updateTime = 11;</code>
         * @return The updateTime.
         */
        @Override
        public long getUpdateTime() {
            return updateTime_;
        }
        /**
         * <code>int64 updateTime = 11;</code>
         * @param value The updateTime to set.
         */
        private void setUpdateTime(long value) {

            updateTime_ = value;
        }
        /**
         * <code>int64 updateTime = 11;</code>
         */
        private void clearUpdateTime() {

            updateTime_ = 0L;
        }

        public static final int MOMENTTEXT_FIELD_NUMBER = 12;
        private String momentText_;
        /**
         * <code>string momentText = 12;</code>
         * @return The momentText.
         */
        @Override
        public String getMomentText() {
            return momentText_;
        }
        /**
         * <code>string momentText = 12;</code>
         * @return The bytes for momentText.
         */
        @Override
        public ByteString
        getMomentTextBytes() {
            return ByteString.copyFromUtf8(momentText_);
        }
        /**
         * <code>string momentText = 12;</code>
         * @param value The momentText to set.
         */
        private void setMomentText(
                String value) {
            value.getClass();

            momentText_ = value;
        }
        /**
         * <code>string momentText = 12;</code>
         */
        private void clearMomentText() {

            momentText_ = getDefaultInstance().getMomentText();
        }
        /**
         * <code>string momentText = 12;</code>
         * @param value The bytes for momentText to set.
         */
        private void setMomentTextBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            momentText_ = value.toStringUtf8();

        }

        public static final int MOMENTFID_FIELD_NUMBER = 13;
        private String momentFid_;
        /**
         * <code>string momentFid = 13;</code>
         * @return The momentFid.
         */
        @Override
        public String getMomentFid() {
            return momentFid_;
        }
        /**
         * <code>string momentFid = 13;</code>
         * @return The bytes for momentFid.
         */
        @Override
        public ByteString
        getMomentFidBytes() {
            return ByteString.copyFromUtf8(momentFid_);
        }
        /**
         * <code>string momentFid = 13;</code>
         * @param value The momentFid to set.
         */
        private void setMomentFid(
                String value) {
            value.getClass();

            momentFid_ = value;
        }
        /**
         * <code>string momentFid = 13;</code>
         */
        private void clearMomentFid() {

            momentFid_ = getDefaultInstance().getMomentFid();
        }
        /**
         * <code>string momentFid = 13;</code>
         * @param value The bytes for momentFid to set.
         */
        private void setMomentFidBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            momentFid_ = value.toStringUtf8();

        }

        public static final int MOMENTFILENAME_FIELD_NUMBER = 14;
        private String momentFileName_;
        /**
         * <code>string momentFileName = 14;</code>
         * @return The momentFileName.
         */
        @Override
        public String getMomentFileName() {
            return momentFileName_;
        }
        /**
         * <code>string momentFileName = 14;</code>
         * @return The bytes for momentFileName.
         */
        @Override
        public ByteString
        getMomentFileNameBytes() {
            return ByteString.copyFromUtf8(momentFileName_);
        }
        /**
         * <code>string momentFileName = 14;</code>
         * @param value The momentFileName to set.
         */
        private void setMomentFileName(
                String value) {
            value.getClass();

            momentFileName_ = value;
        }
        /**
         * <code>string momentFileName = 14;</code>
         */
        private void clearMomentFileName() {

            momentFileName_ = getDefaultInstance().getMomentFileName();
        }
        /**
         * <code>string momentFileName = 14;</code>
         * @param value The bytes for momentFileName to set.
         */
        private void setMomentFileNameBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            momentFileName_ = value.toStringUtf8();

        }

        public static final int COMMENTTYPE_FIELD_NUMBER = 15;
        private int commentType_;
        /**
         * <code>int32 commentType = 15;</code>
         * @return The commentType.
         */
        @Override
        public int getCommentType() {
            return commentType_;
        }
        /**
         * <code>int32 commentType = 15;</code>
         * @param value The commentType to set.
         */
        private void setCommentType(int value) {

            commentType_ = value;
        }
        /**
         * <code>int32 commentType = 15;</code>
         */
        private void clearCommentType() {

            commentType_ = 0;
        }

        public static final int COMMENTOPERATION_FIELD_NUMBER = 16;
        private int commentOperation_;
        /**
         * <code>int32 commentOperation = 16;</code>
         * @return The commentOperation.
         */
        @Override
        public int getCommentOperation() {
            return commentOperation_;
        }
        /**
         * <code>int32 commentOperation = 16;</code>
         * @param value The commentOperation to set.
         */
        private void setCommentOperation(int value) {

            commentOperation_ = value;
        }
        /**
         * <code>int32 commentOperation = 16;</code>
         */
        private void clearCommentOperation() {

            commentOperation_ = 0;
        }

        public static final int ISDELETED_FIELD_NUMBER = 17;
        private boolean isDeleted_;
        /**
         * <code>bool isDeleted = 17;</code>
         * @return The isDeleted.
         */
        @Override
        public boolean getIsDeleted() {
            return isDeleted_;
        }
        /**
         * <code>bool isDeleted = 17;</code>
         * @param value The isDeleted to set.
         */
        private void setIsDeleted(boolean value) {

            isDeleted_ = value;
        }
        /**
         * <code>bool isDeleted = 17;</code>
         */
        private void clearIsDeleted() {

            isDeleted_ = false;
        }

        public static final int ISPULL_FIELD_NUMBER = 18;
        private boolean isPull_;
        /**
         * <code>bool isPull = 18;</code>
         * @return The isPull.
         */
        @Override
        public boolean getIsPull() {
            return isPull_;
        }
        /**
         * <code>bool isPull = 18;</code>
         * @param value The isPull to set.
         */
        private void setIsPull(boolean value) {

            isPull_ = value;
        }
        /**
         * <code>bool isPull = 18;</code>
         */
        private void clearIsPull() {

            isPull_ = false;
        }

        public static MsgInfo parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgInfo parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgInfo parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgInfo parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MsgInfo parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgInfo parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MsgInfo parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MsgInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static MsgInfoBuilder newBuilder(MsgInfo prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code MsgInfo}
         */
        public static final class MsgInfoBuilder extends
                GeneratedMessageLite.Builder<
                        MsgInfo, MsgInfoBuilder> implements
                // @@protoc_insertion_point(builder_implements:MsgInfo)
                MsgInfoOrBuilder {
            // Construct using MsgInfo.newBuilder()
            private MsgInfoBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int64 cmid = 1;</code>
             * @return The cmid.
             */
            @Override
            public long getCmid() {
                return instance.getCmid();
            }
            /**
             * <code>int64 cmid = 1;</code>
             * @param value The cmid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setCmid(long value) {
                copyOnWrite();
                instance.setCmid(value);
                return this;
            }
            /**
             * <code>int64 cmid = 1;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearCmid() {
                copyOnWrite();
                instance.clearCmid();
                return this;
            }

            /**
             * <code>int32 uid = 2;</code>
             * @return The uid.
             */
            @Override
            public int getUid() {
                return instance.getUid();
            }
            /**
             * <code>int32 uid = 2;</code>
             * @param value The uid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setUid(int value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            /**
             * <code>int32 uid = 2;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            /**
             * <code>int32 type = 3;</code>
             * @return The type.
             */
            @Override
            public int getType() {
                return instance.getType();
            }
            /**
             * <code>int32 type = 3;</code>
             * @param value The type to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setType(int value) {
                copyOnWrite();
                instance.setType(value);
                return this;
            }
            /**
             * <code>int32 type = 3;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearType() {
                copyOnWrite();
                instance.clearType();
                return this;
            }

            /**
             * <code>int32 commentUid = 4;</code>
             * @return The commentUid.
             */
            @Override
            public int getCommentUid() {
                return instance.getCommentUid();
            }
            /**
             * <code>int32 commentUid = 4;</code>
             * @param value The commentUid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setCommentUid(int value) {
                copyOnWrite();
                instance.setCommentUid(value);
                return this;
            }
            /**
             * <code>int32 commentUid = 4;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearCommentUid() {
                copyOnWrite();
                instance.clearCommentUid();
                return this;
            }

            /**
             * <code>int32 toUid = 5;</code>
             * @return The toUid.
             */
            @Override
            public int getToUid() {
                return instance.getToUid();
            }
            /**
             * <code>int32 toUid = 5;</code>
             * @param value The toUid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setToUid(int value) {
                copyOnWrite();
                instance.setToUid(value);
                return this;
            }
            /**
             * <code>int32 toUid = 5;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearToUid() {
                copyOnWrite();
                instance.clearToUid();
                return this;
            }

            /**
             * <code>int64 cid = 6;</code>
             * @return The cid.
             */
            @Override
            public long getCid() {
                return instance.getCid();
            }
            /**
             * <code>int64 cid = 6;</code>
             * @param value The cid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setCid(long value) {
                copyOnWrite();
                instance.setCid(value);
                return this;
            }
            /**
             * <code>int64 cid = 6;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearCid() {
                copyOnWrite();
                instance.clearCid();
                return this;
            }

            /**
             * <code>int64 mid = 7;</code>
             * @return The mid.
             */
            @Override
            public long getMid() {
                return instance.getMid();
            }
            /**
             * <code>int64 mid = 7;</code>
             * @param value The mid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMid(long value) {
                copyOnWrite();
                instance.setMid(value);
                return this;
            }
            /**
             * <code>int64 mid = 7;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearMid() {
                copyOnWrite();
                instance.clearMid();
                return this;
            }

            /**
             * <code>int32 textType = 8;</code>
             * @return The textType.
             */
            @Override
            public int getTextType() {
                return instance.getTextType();
            }
            /**
             * <code>int32 textType = 8;</code>
             * @param value The textType to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setTextType(int value) {
                copyOnWrite();
                instance.setTextType(value);
                return this;
            }
            /**
             * <code>int32 textType = 8;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearTextType() {
                copyOnWrite();
                instance.clearTextType();
                return this;
            }

            /**
             * <code>string content = 9;</code>
             * @return The content.
             */
            @Override
            public String getContent() {
                return instance.getContent();
            }
            /**
             * <code>string content = 9;</code>
             * @return The bytes for content.
             */
            @Override
            public ByteString
            getContentBytes() {
                return instance.getContentBytes();
            }
            /**
             * <code>string content = 9;</code>
             * @param value The content to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setContent(
                    String value) {
                copyOnWrite();
                instance.setContent(value);
                return this;
            }
            /**
             * <code>string content = 9;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearContent() {
                copyOnWrite();
                instance.clearContent();
                return this;
            }
            /**
             * <code>string content = 9;</code>
             * @param value The bytes for content to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setContentBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setContentBytes(value);
                return this;
            }

            /**
             * <code>int64 postTime = 10;</code>
             * @return The postTime.
             */
            @Override
            public long getPostTime() {
                return instance.getPostTime();
            }
            /**
             * <code>int64 postTime = 10;</code>
             * @param value The postTime to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setPostTime(long value) {
                copyOnWrite();
                instance.setPostTime(value);
                return this;
            }
            /**
             * <code>int64 postTime = 10;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearPostTime() {
                copyOnWrite();
                instance.clearPostTime();
                return this;
            }

            /**
             * <code>int64 updateTime = 11;</code>
             * @return The updateTime.
             */
            @Override
            public long getUpdateTime() {
                return instance.getUpdateTime();
            }
            /**
             * <code>int64 updateTime = 11;</code>
             * @param value The updateTime to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setUpdateTime(long value) {
                copyOnWrite();
                instance.setUpdateTime(value);
                return this;
            }
            /**
             * <code>int64 updateTime = 11;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearUpdateTime() {
                copyOnWrite();
                instance.clearUpdateTime();
                return this;
            }

            /**
             * <code>string momentText = 12;</code>
             * @return The momentText.
             */
            @Override
            public String getMomentText() {
                return instance.getMomentText();
            }
            /**
             * <code>string momentText = 12;</code>
             * @return The bytes for momentText.
             */
            @Override
            public ByteString
            getMomentTextBytes() {
                return instance.getMomentTextBytes();
            }
            /**
             * <code>string momentText = 12;</code>
             * @param value The momentText to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMomentText(
                    String value) {
                copyOnWrite();
                instance.setMomentText(value);
                return this;
            }
            /**
             * <code>string momentText = 12;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearMomentText() {
                copyOnWrite();
                instance.clearMomentText();
                return this;
            }
            /**
             * <code>string momentText = 12;</code>
             * @param value The bytes for momentText to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMomentTextBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMomentTextBytes(value);
                return this;
            }

            /**
             * <code>string momentFid = 13;</code>
             * @return The momentFid.
             */
            @Override
            public String getMomentFid() {
                return instance.getMomentFid();
            }
            /**
             * <code>string momentFid = 13;</code>
             * @return The bytes for momentFid.
             */
            @Override
            public ByteString
            getMomentFidBytes() {
                return instance.getMomentFidBytes();
            }
            /**
             * <code>string momentFid = 13;</code>
             * @param value The momentFid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMomentFid(
                    String value) {
                copyOnWrite();
                instance.setMomentFid(value);
                return this;
            }
            /**
             * <code>string momentFid = 13;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearMomentFid() {
                copyOnWrite();
                instance.clearMomentFid();
                return this;
            }
            /**
             * <code>string momentFid = 13;</code>
             * @param value The bytes for momentFid to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMomentFidBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMomentFidBytes(value);
                return this;
            }

            /**
             * <code>string momentFileName = 14;</code>
             * @return The momentFileName.
             */
            @Override
            public String getMomentFileName() {
                return instance.getMomentFileName();
            }
            /**
             * <code>string momentFileName = 14;</code>
             * @return The bytes for momentFileName.
             */
            @Override
            public ByteString
            getMomentFileNameBytes() {
                return instance.getMomentFileNameBytes();
            }
            /**
             * <code>string momentFileName = 14;</code>
             * @param value The momentFileName to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMomentFileName(
                    String value) {
                copyOnWrite();
                instance.setMomentFileName(value);
                return this;
            }
            /**
             * <code>string momentFileName = 14;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearMomentFileName() {
                copyOnWrite();
                instance.clearMomentFileName();
                return this;
            }
            /**
             * <code>string momentFileName = 14;</code>
             * @param value The bytes for momentFileName to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setMomentFileNameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMomentFileNameBytes(value);
                return this;
            }

            /**
             * <code>int32 commentType = 15;</code>
             * @return The commentType.
             */
            @Override
            public int getCommentType() {
                return instance.getCommentType();
            }
            /**
             * <code>int32 commentType = 15;</code>
             * @param value The commentType to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setCommentType(int value) {
                copyOnWrite();
                instance.setCommentType(value);
                return this;
            }
            /**
             * <code>int32 commentType = 15;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearCommentType() {
                copyOnWrite();
                instance.clearCommentType();
                return this;
            }

            /**
             * <code>int32 commentOperation = 16;</code>
             * @return The commentOperation.
             */
            @Override
            public int getCommentOperation() {
                return instance.getCommentOperation();
            }
            /**
             * <code>int32 commentOperation = 16;</code>
             * @param value The commentOperation to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setCommentOperation(int value) {
                copyOnWrite();
                instance.setCommentOperation(value);
                return this;
            }
            /**
             * <code>int32 commentOperation = 16;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearCommentOperation() {
                copyOnWrite();
                instance.clearCommentOperation();
                return this;
            }

            /**
             * <code>bool isDeleted = 17;</code>
             * @return The isDeleted.
             */
            @Override
            public boolean getIsDeleted() {
                return instance.getIsDeleted();
            }
            /**
             * <code>bool isDeleted = 17;</code>
             * @param value The isDeleted to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setIsDeleted(boolean value) {
                copyOnWrite();
                instance.setIsDeleted(value);
                return this;
            }
            /**
             * <code>bool isDeleted = 17;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearIsDeleted() {
                copyOnWrite();
                instance.clearIsDeleted();
                return this;
            }

            /**
             * <code>bool isPull = 18;</code>
             * @return The isPull.
             */
            @Override
            public boolean getIsPull() {
                return instance.getIsPull();
            }
            /**
             * <code>bool isPull = 18;</code>
             * @param value The isPull to set.
             * @return This builder for chaining.
             */
            public MsgInfoBuilder setIsPull(boolean value) {
                copyOnWrite();
                instance.setIsPull(value);
                return this;
            }
            /**
             * <code>bool isPull = 18;</code>
             * @return This builder for chaining.
             */
            public MsgInfoBuilder clearIsPull() {
                copyOnWrite();
                instance.clearIsPull();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:MsgInfo)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new MsgInfo();
                }
                case NEW_BUILDER: {
                    return new MsgInfoBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "cmid_",
                            "uid_",
                            "type_",
                            "commentUid_",
                            "toUid_",
                            "cid_",
                            "mid_",
                            "textType_",
                            "content_",
                            "postTime_",
                            "updateTime_",
                            "momentText_",
                            "momentFid_",
                            "momentFileName_",
                            "commentType_",
                            "commentOperation_",
                            "isDeleted_",
                            "isPull_",
                    };
                    String info =
                            "\u0000\u0012\u0000\u0000\u0001\u0012\u0012\u0000\u0000\u0000\u0001\u0002\u0002"
                                    + "\u0004\u0003\u0004\u0004\u0004\u0005\u0004\u0006\u0002\u0007\u0002\b\u0004\t"
                                    + "\u0208\n\u0002\u000b\u0002\f\u0208\r\u0208\u000e\u0208\u000f\u0004\u0010\u0004"
                                    + "\u0011\u0007\u0012\u0007";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<MsgInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (MsgInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<MsgInfo>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:MsgInfo)
        private static final MsgInfo DEFAULT_INSTANCE;
        static {
            MsgInfo defaultInstance = new MsgInfo();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    MsgInfo.class, defaultInstance);
        }
        public static MsgInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<MsgInfo> PARSER;
    }

    public interface MsgResOrBuilder extends
            // @@protoc_insertion_point(interface_extends:MsgRes)
            MessageLiteOrBuilder {

        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        List<MsgInfo>
        getMsgInfoListList();
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        MsgInfo getMsgInfoList(int index);
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        int getMsgInfoListCount();
    }

    /**
     * Protobuf type {@code MsgRes}
     */
    public static  final class MsgRes extends
            GeneratedMessageLite<MsgRes, MsgRes.MsgResBuilder> implements
            // @@protoc_insertion_point(message_implements:MsgRes)
            MsgResOrBuilder {
        private MsgRes() {
            msgInfoList_ = emptyProtobufList();
        }
        public static final int MSGINFOLIST_FIELD_NUMBER = 1;
        private Internal.ProtobufList<MsgInfo> msgInfoList_;
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        @Override
        public List<MsgInfo> getMsgInfoListList() {
            return msgInfoList_;
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        public List<? extends MsgInfoOrBuilder>
        getMsgInfoListOrBuilderList() {
            return msgInfoList_;
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        @Override
        public int getMsgInfoListCount() {
            return msgInfoList_.size();
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        @Override
        public MsgInfo getMsgInfoList(int index) {
            return msgInfoList_.get(index);
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        public MsgInfoOrBuilder getMsgInfoListOrBuilder(
                int index) {
            return msgInfoList_.get(index);
        }
        private void ensureMsgInfoListIsMutable() {
            Internal.ProtobufList<MsgInfo> tmp = msgInfoList_;
            if (!tmp.isModifiable()) {
                msgInfoList_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        private void setMsgInfoList(
                int index, MsgInfo value) {
            value.getClass();
            ensureMsgInfoListIsMutable();
            msgInfoList_.set(index, value);
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */

        private void addMsgInfoList(MsgInfo value) {
            value.getClass();
            ensureMsgInfoListIsMutable();
            msgInfoList_.add(value);
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        private void addMsgInfoList(
                int index, MsgInfo value) {
            value.getClass();
            ensureMsgInfoListIsMutable();
            msgInfoList_.add(index, value);
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        private void addAllMsgInfoList(
                Iterable<? extends MsgInfo> values) {
            ensureMsgInfoListIsMutable();
            AbstractMessageLite.addAll(
                    values, msgInfoList_);
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        private void clearMsgInfoList() {
            msgInfoList_ = emptyProtobufList();
        }
        /**
         * <code>repeated .MsgInfo msgInfoList = 1;</code>
         */
        private void removeMsgInfoList(int index) {
            ensureMsgInfoListIsMutable();
            msgInfoList_.remove(index);
        }

        public static MsgRes parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgRes parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgRes parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgRes parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgRes parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgRes parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgRes parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgRes parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MsgRes parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgRes parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MsgRes parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgRes parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MsgResBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static MsgResBuilder newBuilder(MsgRes prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code MsgRes}
         */
        public static final class MsgResBuilder extends
                GeneratedMessageLite.Builder<
                        MsgRes, MsgResBuilder> implements
                // @@protoc_insertion_point(builder_implements:MsgRes)
                MsgResOrBuilder {
            // Construct using MsgRes.newBuilder()
            private MsgResBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            @Override
            public List<MsgInfo> getMsgInfoListList() {
                return Collections.unmodifiableList(
                        instance.getMsgInfoListList());
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            @Override
            public int getMsgInfoListCount() {
                return instance.getMsgInfoListCount();
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            @Override
            public MsgInfo getMsgInfoList(int index) {
                return instance.getMsgInfoList(index);
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder setMsgInfoList(
                    int index, MsgInfo value) {
                copyOnWrite();
                instance.setMsgInfoList(index, value);
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder setMsgInfoList(
                    int index, MsgInfo.MsgInfoBuilder builderForValue) {
                copyOnWrite();
                instance.setMsgInfoList(index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder addMsgInfoList(MsgInfo value) {
                copyOnWrite();
                instance.addMsgInfoList(value);
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder addMsgInfoList(
                    int index, MsgInfo value) {
                copyOnWrite();
                instance.addMsgInfoList(index, value);
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder addMsgInfoList(
                    MsgInfo.MsgInfoBuilder builderForValue) {
                copyOnWrite();
                instance.addMsgInfoList(builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder addMsgInfoList(
                    int index, MsgInfo.MsgInfoBuilder builderForValue) {
                copyOnWrite();
                instance.addMsgInfoList(index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder addAllMsgInfoList(
                    Iterable<? extends MsgInfo> values) {
                copyOnWrite();
                instance.addAllMsgInfoList(values);
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder clearMsgInfoList() {
                copyOnWrite();
                instance.clearMsgInfoList();
                return this;
            }
            /**
             * <code>repeated .MsgInfo msgInfoList = 1;</code>
             */
            public MsgResBuilder removeMsgInfoList(int index) {
                copyOnWrite();
                instance.removeMsgInfoList(index);
                return this;
            }

            // @@protoc_insertion_point(builder_scope:MsgRes)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new MsgRes();
                }
                case NEW_BUILDER: {
                    return new MsgResBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "msgInfoList_",
                            MsgInfo.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<MsgRes> parser = PARSER;
                    if (parser == null) {
                        synchronized (MsgRes.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<MsgRes>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:MsgRes)
        private static final MsgRes DEFAULT_INSTANCE;
        static {
            MsgRes defaultInstance = new MsgRes();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    MsgRes.class, defaultInstance);
        }
        public static MsgRes getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<MsgRes> PARSER;
    }

    public interface MsgReqOrBuilder extends
            // @@protoc_insertion_point(interface_extends:MsgReq)
            MessageLiteOrBuilder {

        /**
         * <code>int32 uid = 1;</code>
         * @return The uid.
         */
        int getUid();

        /**
         * <code>int64 cmid = 2;</code>
         * @return The cmid.
         */
        long getCmid();

        /**
         * <code>int32 version = 3;</code>
         * @return The version.
         */
        int getVersion();
    }

    /**
     * Protobuf type {@code MsgReq}
     */
    public static  final class MsgReq extends
            GeneratedMessageLite<MsgReq, MsgReq.MsgReqBuilder> implements
            // @@protoc_insertion_point(message_implements:MsgReq)
            MsgReqOrBuilder {
        private MsgReq() {
        }
        public static final int UID_FIELD_NUMBER = 1;
        private int uid_;
        /**
         * <code>int32 uid = 1;</code>
         * @return The uid.
         */
        @Override
        public int getUid() {
            return uid_;
        }
        /**
         * <code>int32 uid = 1;</code>
         * @param value The uid to set.
         */
        private void setUid(int value) {

            uid_ = value;
        }
        /**
         * <code>int32 uid = 1;</code>
         */
        private void clearUid() {

            uid_ = 0;
        }

        public static final int CMID_FIELD_NUMBER = 2;
        private long cmid_;
        /**
         * <code>int64 cmid = 2;</code>
         * @return The cmid.
         */
        @Override
        public long getCmid() {
            return cmid_;
        }
        /**
         * <code>int64 cmid = 2;</code>
         * @param value The cmid to set.
         */
        private void setCmid(long value) {

            cmid_ = value;
        }
        /**
         * <code>int64 cmid = 2;</code>
         */
        private void clearCmid() {

            cmid_ = 0L;
        }

        public static final int VERSION_FIELD_NUMBER = 3;
        private int version_;
        /**
         * <code>int32 version = 3;</code>
         * @return The version.
         */
        @Override
        public int getVersion() {
            return version_;
        }
        /**
         * <code>int32 version = 3;</code>
         * @param value The version to set.
         */
        private void setVersion(int value) {

            version_ = value;
        }
        /**
         * <code>int32 version = 3;</code>
         */
        private void clearVersion() {

            version_ = 0;
        }

        public static MsgReq parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgReq parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgReq parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgReq parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgReq parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static MsgReq parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MsgReq parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgReq parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MsgReq parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgReq parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MsgReq parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static MsgReq parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MsgReqBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static MsgReqBuilder newBuilder(MsgReq prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code MsgReq}
         */
        public static final class MsgReqBuilder extends
                GeneratedMessageLite.Builder<
                        MsgReq, MsgReqBuilder> implements
                // @@protoc_insertion_point(builder_implements:MsgReq)
                MsgReqOrBuilder {
            // Construct using MsgReq.newBuilder()
            private MsgReqBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int32 uid = 1;</code>
             * @return The uid.
             */
            @Override
            public int getUid() {
                return instance.getUid();
            }
            /**
             * <code>int32 uid = 1;</code>
             * @param value The uid to set.
             * @return This builder for chaining.
             */
            public MsgReqBuilder setUid(int value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            /**
             * <code>int32 uid = 1;</code>
             * @return This builder for chaining.
             */
            public MsgReqBuilder clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            /**
             * <code>int64 cmid = 2;</code>
             * @return The cmid.
             */
            @Override
            public long getCmid() {
                return instance.getCmid();
            }
            /**
             * <code>int64 cmid = 2;</code>
             * @param value The cmid to set.
             * @return This builder for chaining.
             */
            public MsgReqBuilder setCmid(long value) {
                copyOnWrite();
                instance.setCmid(value);
                return this;
            }
            /**
             * <code>int64 cmid = 2;</code>
             * @return This builder for chaining.
             */
            public MsgReqBuilder clearCmid() {
                copyOnWrite();
                instance.clearCmid();
                return this;
            }

            /**
             * <code>int32 version = 3;</code>
             * @return The version.
             */
            @Override
            public int getVersion() {
                return instance.getVersion();
            }
            /**
             * <code>int32 version = 3;</code>
             * @param value The version to set.
             * @return This builder for chaining.
             */
            public MsgReqBuilder setVersion(int value) {
                copyOnWrite();
                instance.setVersion(value);
                return this;
            }
            /**
             * <code>int32 version = 3;</code>
             * @return This builder for chaining.
             */
            public MsgReqBuilder clearVersion() {
                copyOnWrite();
                instance.clearVersion();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:MsgReq)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new MsgReq();
                }
                case NEW_BUILDER: {
                    return new MsgReqBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "uid_",
                            "cmid_",
                            "version_",
                    };
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0004\u0002"
                                    + "\u0002\u0003\u0004";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<MsgReq> parser = PARSER;
                    if (parser == null) {
                        synchronized (MsgReq.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<MsgReq>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:MsgReq)
        private static final MsgReq DEFAULT_INSTANCE;
        static {
            MsgReq defaultInstance = new MsgReq();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    MsgReq.class, defaultInstance);
        }
        public static MsgReq getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<MsgReq> PARSER;
    }

    public interface CommListReqOrBuilder extends
            // @@protoc_insertion_point(interface_extends:CommListReq)
            MessageLiteOrBuilder {

        /**
         * <code>int32 uid = 1;</code>
         * @return The uid.
         */
        int getUid();

        /**
         * <code>repeated int64 mid = 2;</code>
         * @return A list containing the mid.
         */
        List<Long> getMidList();
        /**
         * <code>repeated int64 mid = 2;</code>
         * @return The count of mid.
         */
        int getMidCount();
        /**
         * <code>repeated int64 mid = 2;</code>
         * @param index The index of the element to return.
         * @return The mid at the given index.
         */
        long getMid(int index);
    }

    /**
     * Protobuf type {@code CommListReq}
     */
    public static final class CommListReq extends
            GeneratedMessageLite<CommListReq, CommListReq.CommListReqBuilder> implements
            // @@protoc_insertion_point(message_implements:CommListReq)
            CommListReqOrBuilder {
        private CommListReq() {
        }
        public static final int UID_FIELD_NUMBER = 1;
        private int uid_;
        /**
         * <code>int32 uid = 1;</code>
         * @return The uid.
         */
        @Override
        public int getUid() {
            return uid_;
        }
        /**
         * <code>int32 uid = 1;</code>
         * @param value The uid to set.
         */
        private void setUid(int value) {

            uid_ = value;
        }
        /**
         * <code>int32 uid = 1;</code>
         */
        private void clearUid() {

            uid_ = 0;
        }

        public static final int MID_FIELD_NUMBER = 2;
        private int midMemoizedSerializedSize = -1;
        private Internal.LongList mid_ = emptyLongList();
        /**
         * <code>repeated int64 mid = 2;</code>
         * @return A list containing the mid.
         */
        @Override
        public List<Long>
        getMidList() {
            return mid_;
        }
        /**
         * <code>repeated int64 mid = 2;</code>
         * @return The count of mid.
         */
        @Override
        public int getMidCount() {
            return mid_.size();
        }
        /**
         * <code>repeated int64 mid = 2;</code>
         * @param index The index of the element to return.
         * @return The mid at the given index.
         */
        @Override
        public long getMid(int index) {
            return mid_.getLong(index);
        }
        private void ensureMidIsMutable() {
            Internal.LongList tmp = mid_;
            if (!tmp.isModifiable()) {
                mid_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated int64 mid = 2;</code>
         * @param index The index to set the value at.
         * @param value The mid to set.
         */
        private void setMid(
                int index, long value) {
            ensureMidIsMutable();
            mid_.setLong(index, value);
        }
        /**
         * <code>repeated int64 mid = 2;</code>
         * @param value The mid to add.
         */
        private void addMid(long value) {
            ensureMidIsMutable();
            mid_.addLong(value);
        }
        /**
         * <code>repeated int64 mid = 2;</code>
         * @param values The mid to add.
         */
        private void addAllMid(
                Iterable<? extends Long> values) {
            ensureMidIsMutable();
            AbstractMessageLite.addAll(
                    values, mid_);
        }
        /**
         * <code>repeated int64 mid = 2;</code>
         */
        private void clearMid() {
            mid_ = emptyLongList();
        }

        public static CommListReq parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommListReq parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommListReq parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommListReq parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommListReq parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommListReq parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommListReq parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static CommListReq parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CommListReq parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CommListReq parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CommListReq parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static CommListReq parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CommListReqBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static CommListReqBuilder newBuilder(CommListReq prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code CommListReq}
         */
        public static final class CommListReqBuilder extends
                GeneratedMessageLite.Builder<
                        CommListReq, CommListReqBuilder> implements
                // @@protoc_insertion_point(builder_implements:CommListReq)
                CommListReqOrBuilder {
            // Construct using CommListReq.newBuilder()
            private CommListReqBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int32 uid = 1;</code>
             * @return The uid.
             */
            @Override
            public int getUid() {
                return instance.getUid();
            }
            /**
             * <code>int32 uid = 1;</code>
             * @param value The uid to set.
             * @return This builder for chaining.
             */
            public CommListReqBuilder setUid(int value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            /**
             * <code>int32 uid = 1;</code>
             * @return This builder for chaining.
             */
            public CommListReqBuilder clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            /**
             * <code>repeated int64 mid = 2;</code>
             * @return A list containing the mid.
             */
            @Override
            public List<Long>
            getMidList() {
                return Collections.unmodifiableList(
                        instance.getMidList());
            }
            /**
             * <code>repeated int64 mid = 2;</code>
             * @return The count of mid.
             */
            @Override
            public int getMidCount() {
                return instance.getMidCount();
            }
            /**
             * <code>repeated int64 mid = 2;</code>
             * @param index The index of the element to return.
             * @return The mid at the given index.
             */
            @Override
            public long getMid(int index) {
                return instance.getMid(index);
            }
            /**
             * <code>repeated int64 mid = 2;</code>
             * @param index The index to set the value at.
             * @param value The mid to set.
             * @return This builder for chaining.
             */
            public CommListReqBuilder setMid(
                    int index, long value) {
                copyOnWrite();
                instance.setMid(index, value);
                return this;
            }
            /**
             * <code>repeated int64 mid = 2;</code>
             * @param value The mid to add.
             * @return This builder for chaining.
             */
            public CommListReqBuilder addMid(long value) {
                copyOnWrite();
                instance.addMid(value);
                return this;
            }
            /**
             * <code>repeated int64 mid = 2;</code>
             * @param values The mid to add.
             * @return This builder for chaining.
             */
            public CommListReqBuilder addAllMid(
                    Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllMid(values);
                return this;
            }
            /**
             * <code>repeated int64 mid = 2;</code>
             * @return This builder for chaining.
             */
            public CommListReqBuilder clearMid() {
                copyOnWrite();
                instance.clearMid();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:CommListReq)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CommListReq();
                }
                case NEW_BUILDER: {
                    return new CommListReqBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "uid_",
                            "mid_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0004\u0002"
                                    + "%";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<CommListReq> parser = PARSER;
                    if (parser == null) {
                        synchronized (CommListReq.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<CommListReq>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:CommListReq)
        private static final CommListReq DEFAULT_INSTANCE;
        static {
            CommListReq defaultInstance = new CommListReq();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    CommListReq.class, defaultInstance);
        }
        public static CommListReq getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<CommListReq> PARSER;
    }

    public interface CommListOrBuilder extends
            // @@protoc_insertion_point(interface_extends:CommList)
            MessageLiteOrBuilder {

        /**
         * <code>int64 mid = 1;</code>
         * @return The mid.
         */
        long getMid();

        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        List<Schema.CommentInfo> getCommInfoList();
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        Schema.CommentInfo getCommInfo(int index);
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        int getCommInfoCount();
    }

    /**
     * Protobuf type {@code CommList}
     */
    public static final class CommList extends
            GeneratedMessageLite<CommList, CommList.CommListBuilder> implements
            // @@protoc_insertion_point(message_implements:CommList)
            CommListOrBuilder {
        private CommList() {
            commInfo_ = emptyProtobufList();
        }
        public static final int MID_FIELD_NUMBER = 1;
        private long mid_;
        /**
         * <code>int64 mid = 1;</code>
         * @return The mid.
         */
        @Override
        public long getMid() {
            return mid_;
        }
        /**
         * <code>int64 mid = 1;</code>
         * @param value The mid to set.
         */
        private void setMid(long value) {

            mid_ = value;
        }
        /**
         * <code>int64 mid = 1;</code>
         */
        private void clearMid() {

            mid_ = 0L;
        }

        public static final int COMMINFO_FIELD_NUMBER = 2;
        private Internal.ProtobufList<Schema.CommentInfo> commInfo_;
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        @Override
        public List<Schema.CommentInfo> getCommInfoList() {
            return commInfo_;
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        public List<? extends Schema.CommentInfoOrBuilder>
        getCommInfoOrBuilderList() {
            return commInfo_;
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        @Override
        public int getCommInfoCount() {
            return commInfo_.size();
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        @Override
        public Schema.CommentInfo getCommInfo(int index) {
            return commInfo_.get(index);
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        public Schema.CommentInfoOrBuilder getCommInfoOrBuilder(
                int index) {
            return commInfo_.get(index);
        }
        private void ensureCommInfoIsMutable() {
            Internal.ProtobufList<Schema.CommentInfo> tmp = commInfo_;
            if (!tmp.isModifiable()) {
                commInfo_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        private void setCommInfo(
                int index, Schema.CommentInfo value) {
            value.getClass();
            ensureCommInfoIsMutable();
            commInfo_.set(index, value);
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */

        private void addCommInfo(Schema.CommentInfo value) {
            value.getClass();
            ensureCommInfoIsMutable();
            commInfo_.add(value);
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        private void addCommInfo(
                int index, Schema.CommentInfo value) {
            value.getClass();
            ensureCommInfoIsMutable();
            commInfo_.add(index, value);
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        private void addAllCommInfo(
                Iterable<? extends Schema.CommentInfo> values) {
            ensureCommInfoIsMutable();
            AbstractMessageLite.addAll(
                    values, commInfo_);
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        private void clearCommInfo() {
            commInfo_ = emptyProtobufList();
        }
        /**
         * <code>repeated .CommentInfo commInfo = 2;</code>
         */
        private void removeCommInfo(int index) {
            ensureCommInfoIsMutable();
            commInfo_.remove(index);
        }

        public static CommList parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommList parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommList parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static CommList parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CommList parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CommList parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CommList parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static CommList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CommListBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static CommListBuilder newBuilder(CommList prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code CommList}
         */
        public static final class CommListBuilder extends
                GeneratedMessageLite.Builder<
                        CommList, CommListBuilder> implements
                // @@protoc_insertion_point(builder_implements:CommList)
                CommListOrBuilder {
            // Construct using CommList.newBuilder()
            private CommListBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>int64 mid = 1;</code>
             * @return The mid.
             */
            @Override
            public long getMid() {
                return instance.getMid();
            }
            /**
             * <code>int64 mid = 1;</code>
             * @param value The mid to set.
             * @return This builder for chaining.
             */
            public CommListBuilder setMid(long value) {
                copyOnWrite();
                instance.setMid(value);
                return this;
            }
            /**
             * <code>int64 mid = 1;</code>
             * @return This builder for chaining.
             */
            public CommListBuilder clearMid() {
                copyOnWrite();
                instance.clearMid();
                return this;
            }

            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            @Override
            public List<Schema.CommentInfo> getCommInfoList() {
                return Collections.unmodifiableList(
                        instance.getCommInfoList());
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            @Override
            public int getCommInfoCount() {
                return instance.getCommInfoCount();
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            @Override
            public Schema.CommentInfo getCommInfo(int index) {
                return instance.getCommInfo(index);
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder setCommInfo(
                    int index, Schema.CommentInfo value) {
                copyOnWrite();
                instance.setCommInfo(index, value);
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder setCommInfo(
                    int index, Schema.CommentInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setCommInfo(index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder addCommInfo(Schema.CommentInfo value) {
                copyOnWrite();
                instance.addCommInfo(value);
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder addCommInfo(
                    int index, Schema.CommentInfo value) {
                copyOnWrite();
                instance.addCommInfo(index, value);
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder addCommInfo(
                    Schema.CommentInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addCommInfo(builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder addCommInfo(
                    int index, Schema.CommentInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addCommInfo(index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder addAllCommInfo(
                    Iterable<? extends Schema.CommentInfo> values) {
                copyOnWrite();
                instance.addAllCommInfo(values);
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder clearCommInfo() {
                copyOnWrite();
                instance.clearCommInfo();
                return this;
            }
            /**
             * <code>repeated .CommentInfo commInfo = 2;</code>
             */
            public CommListBuilder removeCommInfo(int index) {
                copyOnWrite();
                instance.removeCommInfo(index);
                return this;
            }

            // @@protoc_insertion_point(builder_scope:CommList)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CommList();
                }
                case NEW_BUILDER: {
                    return new CommListBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "mid_",
                            "commInfo_",
                            Schema.CommentInfo.class,
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0002\u0002"
                                    + "\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<CommList> parser = PARSER;
                    if (parser == null) {
                        synchronized (CommList.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<CommList>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:CommList)
        private static final CommList DEFAULT_INSTANCE;
        static {
            CommList defaultInstance = new CommList();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    CommList.class, defaultInstance);
        }
        public static CommList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<CommList> PARSER;
    }

    public interface CommListResOrBuilder extends
            // @@protoc_insertion_point(interface_extends:CommListRes)
            MessageLiteOrBuilder {

        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        List<CommList>
        getCommListList();
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        CommList getCommList(int index);
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        int getCommListCount();
    }

    /**
     * Protobuf type {@code CommListRes}
     */
    public static final class CommListRes extends
            GeneratedMessageLite<CommListRes, CommListRes.CommListResBuilder> implements
            // @@protoc_insertion_point(message_implements:CommListRes)
            CommListResOrBuilder {
        private CommListRes() {
            commList_ = emptyProtobufList();
        }
        public static final int COMMLIST_FIELD_NUMBER = 1;
        private Internal.ProtobufList<CommList> commList_;
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        @Override
        public List<CommList> getCommListList() {
            return commList_;
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        public List<? extends CommListOrBuilder>
        getCommListOrBuilderList() {
            return commList_;
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        @Override
        public int getCommListCount() {
            return commList_.size();
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        @Override
        public CommList getCommList(int index) {
            return commList_.get(index);
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        public CommListOrBuilder getCommListOrBuilder(
                int index) {
            return commList_.get(index);
        }
        private void ensureCommListIsMutable() {
            Internal.ProtobufList<CommList> tmp = commList_;
            if (!tmp.isModifiable()) {
                commList_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        private void setCommList(
                int index, CommList value) {
            value.getClass();
            ensureCommListIsMutable();
            commList_.set(index, value);
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */

        private void addCommList(CommList value) {
            value.getClass();
            ensureCommListIsMutable();
            commList_.add(value);
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        private void addCommList(
                int index, CommList value) {
            value.getClass();
            ensureCommListIsMutable();
            commList_.add(index, value);
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        private void addAllCommList(
                Iterable<? extends CommList> values) {
            ensureCommListIsMutable();
            AbstractMessageLite.addAll(
                    values, commList_);
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        private void clearCommList() {
            commList_ = emptyProtobufList();
        }
        /**
         * <code>repeated .CommList commList = 1;</code>
         */
        private void removeCommList(int index) {
            ensureCommListIsMutable();
            commList_.remove(index);
        }

        public static CommListRes parseFrom(
                java.nio.ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommListRes parseFrom(
                java.nio.ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommListRes parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommListRes parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommListRes parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static CommListRes parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static CommListRes parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static CommListRes parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CommListRes parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static CommListRes parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static CommListRes parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }
        public static CommListRes parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CommListResBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }
        public static CommListResBuilder newBuilder(CommListRes prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code CommListRes}
         */
        public static final class CommListResBuilder extends
                GeneratedMessageLite.Builder<
                        CommListRes, CommListResBuilder> implements
                // @@protoc_insertion_point(builder_implements:CommListRes)
                CommListResOrBuilder {
            // Construct using CommListRes.newBuilder()
            private CommListResBuilder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            @Override
            public List<CommList> getCommListList() {
                return Collections.unmodifiableList(
                        instance.getCommListList());
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            @Override
            public int getCommListCount() {
                return instance.getCommListCount();
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            @Override
            public CommList getCommList(int index) {
                return instance.getCommList(index);
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder setCommList(
                    int index, CommList value) {
                copyOnWrite();
                instance.setCommList(index, value);
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder setCommList(
                    int index, CommList.CommListBuilder builderForValue) {
                copyOnWrite();
                instance.setCommList(index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder addCommList(CommList value) {
                copyOnWrite();
                instance.addCommList(value);
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder addCommList(
                    int index, CommList value) {
                copyOnWrite();
                instance.addCommList(index, value);
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder addCommList(
                    CommList.CommListBuilder builderForValue) {
                copyOnWrite();
                instance.addCommList(builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder addCommList(
                    int index, CommList.CommListBuilder builderForValue) {
                copyOnWrite();
                instance.addCommList(index, builderForValue.build());
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder addAllCommList(
                    Iterable<? extends CommList> values) {
                copyOnWrite();
                instance.addAllCommList(values);
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder clearCommList() {
                copyOnWrite();
                instance.clearCommList();
                return this;
            }
            /**
             * <code>repeated .CommList commList = 1;</code>
             */
            public CommListResBuilder removeCommList(int index) {
                copyOnWrite();
                instance.removeCommList(index);
                return this;
            }

            // @@protoc_insertion_point(builder_scope:CommListRes)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CommListRes();
                }
                case NEW_BUILDER: {
                    return new CommListResBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "commList_",
                            CommList.class,
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<CommListRes> parser = PARSER;
                    if (parser == null) {
                        synchronized (CommListRes.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<CommListRes>(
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
            }
            throw new UnsupportedOperationException();
        }
        // @@protoc_insertion_point(class_scope:CommListRes)
        private static final CommListRes DEFAULT_INSTANCE;
        static {
            CommListRes defaultInstance = new CommListRes();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    CommListRes.class, defaultInstance);
        }
        public static CommListRes getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<CommListRes> PARSER;
    }


    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
