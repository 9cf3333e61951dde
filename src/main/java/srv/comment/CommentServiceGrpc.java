/*
 * Gives clients and servers typed access to nine unary calls of the srv.comment.CommentService RPC
 * service: adding and deleting comments, adding and deleting opinions, browsing and listing
 * comments, and listing, push-listing and deleting comment messages. Each call has a
 * MethodDescriptor that fixes its full name and protobuf-lite marshallers; it is built on first
 * use and then cached in a volatile static field. The three client stub kinds open calls on a
 * Channel with those descriptors. On the server side, bindService pairs each descriptor with a
 * MethodHandlers object whose integer id routes the call back to the matching
 * CommentServiceImplBase method. getServiceDescriptor groups the same nine descriptors under one
 * name.
 */
package srv.comment;

import srv.schema.Schema;

/**
 * Static holder for descriptors, stub factories and the server base class; nothing in it keeps
 * per-instance state, so all channels and servers in the process share one set of descriptors.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class CommentServiceGrpc {

    /**
     * Routing ids 0 to 8 are read only by MethodHandlers.invoke; each must be distinct and match
     * exactly one case there, and bindService must pass each id next to its own descriptor, or a
     * request would be cast to the wrong message type.
     */
    private static final int METHODID_COMMENT_ADD = 0;
    private static final int METHODID_COMMENT_DEL = 1;
    private static final int METHODID_OPINION_ADD = 2;
    private static final int METHODID_OPINION_DEL = 3;
    /**
     * The numbering follows the order used in bindService and getServiceDescriptor, not the order
     * of the descriptor getters below, so adding a call means adding a new id rather than
     * renumbering.
     */
    private static final int METHODID_COMMENT_BROWSE = 4;
    private static final int METHODID_COMMENT_MESSAGE_LIST = 5;
    private static final int METHODID_COMMENT_MESSAGE_PUSH_LIST = 6;
    private static final int METHODID_COMMENT_MESSAGE_DEL = 7;
    /**
     * Highest id in use; a tenth call would take 9 and need a new case in invoke, a new addMethod
     * in bindService and a new entry in getServiceDescriptor.
     */
    private static final int METHODID_COMMENT_LIST = 8;

    /**
     * Private and empty so the class cannot be instantiated; every member is reached statically or
     * through the nested types.
     */
    private CommentServiceGrpc() {
    }

    /**
     * Prefix of every full method name, joined with a slash, for example
     * "srv.comment.CommentService/CommentAdd"; client and server must agree on it exactly, so
     * changing it breaks calls between builds that use different values.
     */
    public static final String SERVICE_NAME = "srv.comment.CommentService";

    // Static method descriptors that strictly reflect the proto.
    private static volatile io.grpc.MethodDescriptor<Schema.CommentInfo,
            Schema.CommentInfo> getCommentAddMethod;

    /**
     * Returns the CommentAdd descriptor, which takes a Schema.CommentInfo and answers with a
     * Schema.CommentInfo, using double-checked locking so the descriptor is built at most once
     * even when many threads ask at the same time.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentAdd",
            requestType = Schema.CommentInfo.class,
            responseType = Schema.CommentInfo.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Schema.CommentInfo,
            Schema.CommentInfo> getCommentAddMethod() {
        // Local copy so the fast path reads the volatile field only once after the descriptor
        // exists.
        io.grpc.MethodDescriptor<Schema.CommentInfo, Schema.CommentInfo> getCommentAddMethod;
        // First check without the lock; once the field is set every later call returns here
        // without synchronizing.
        if ((getCommentAddMethod = CommentServiceGrpc.getCommentAddMethod) == null) {
            // All descriptor getters and getServiceDescriptor share the class monitor, so at most
            // one of them builds at a time.
            synchronized (CommentServiceGrpc.class) {
                // Checked again under the lock because another thread may have built and published
                // the descriptor while this one was waiting.
                if ((getCommentAddMethod = CommentServiceGrpc.getCommentAddMethod) == null) {
                    // The volatile write publishes a fully built descriptor; the marshallers use
                    // the default instance only as a parser template to turn bytes into that
                    // message type, and local tracing sampling is switched on for this call.
                    CommentServiceGrpc.getCommentAddMethod = getCommentAddMethod =
                            io.grpc.MethodDescriptor.<Schema.CommentInfo, Schema.CommentInfo>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentAdd"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Schema.CommentInfo.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Schema.CommentInfo.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // After the first call this is always the same instance, so callers may compare
        // descriptors by identity.
        return getCommentAddMethod;
    }

    /**
     * Null until getCommentBrowseMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.Request,
            Schema.CommentList> getCommentBrowseMethod;

    /**
     * Descriptor for CommentBrowse, which takes a Comment.Request and returns a
     * Schema.CommentList; the request type is shared with opinionDel, so the two calls differ only
     * by name and response type.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentBrowse",
            requestType = Comment.Request.class,
            responseType = Schema.CommentList.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.Request,
            Schema.CommentList> getCommentBrowseMethod() {
        // Same lazy, locked build as getCommentAddMethod; only the name and message types change.
        io.grpc.MethodDescriptor<Comment.Request, Schema.CommentList> getCommentBrowseMethod;
        if ((getCommentBrowseMethod = CommentServiceGrpc.getCommentBrowseMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getCommentBrowseMethod = CommentServiceGrpc.getCommentBrowseMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/CommentBrowse"; the response
                    // marshaller parses bytes as Schema.CommentList.
                    CommentServiceGrpc.getCommentBrowseMethod = getCommentBrowseMethod =
                            io.grpc.MethodDescriptor.<Comment.Request, Schema.CommentList>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentBrowse"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.Request.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Schema.CommentList.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor, or the one just built by this thread.
        return getCommentBrowseMethod;
    }

    /**
     * Null until getCommentDelMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.DelRequest,
            Comment.Response> getCommentDelMethod;

    /**
     * Descriptor for CommentDel, which takes a Comment.DelRequest and returns a Comment.Response,
     * built once and then cached.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentDel",
            requestType = Comment.DelRequest.class,
            responseType = Comment.Response.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.DelRequest,
            Comment.Response> getCommentDelMethod() {
        // Local copy so the volatile field is read once on the fast path.
        io.grpc.MethodDescriptor<Comment.DelRequest, Comment.Response> getCommentDelMethod;
        if ((getCommentDelMethod = CommentServiceGrpc.getCommentDelMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getCommentDelMethod = CommentServiceGrpc.getCommentDelMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/CommentDel"; request and
                    // response are parsed with their own default instances.
                    CommentServiceGrpc.getCommentDelMethod = getCommentDelMethod =
                            io.grpc.MethodDescriptor.<Comment.DelRequest, Comment.Response>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentDel"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.DelRequest.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.Response.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getCommentDelMethod;
    }

    /**
     * Null until getCommentListMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.CommListReq,
            Comment.CommListRes> getCommentListMethod;

    /**
     * Descriptor for CommentList, which takes a Comment.CommListReq and returns a
     * Comment.CommListRes; unlike CommentBrowse it uses its own request and response types.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentList",
            requestType = Comment.CommListReq.class,
            responseType = Comment.CommListRes.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.CommListReq,
            Comment.CommListRes> getCommentListMethod() {
        // Same lazy, locked build as the other descriptor getters.
        io.grpc.MethodDescriptor<Comment.CommListReq, Comment.CommListRes> getCommentListMethod;
        if ((getCommentListMethod = CommentServiceGrpc.getCommentListMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getCommentListMethod = CommentServiceGrpc.getCommentListMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/CommentList".
                    CommentServiceGrpc.getCommentListMethod = getCommentListMethod =
                            io.grpc.MethodDescriptor.<Comment.CommListReq, Comment.CommListRes>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentList"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.CommListReq.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.CommListRes.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getCommentListMethod;
    }

    /**
     * Null until getCommentMessageDelMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.MsgReq,
            Comment.Response> getCommentMessageDelMethod;

    /**
     * Descriptor for CommentMessageDel; it takes the same Comment.MsgReq as CommentMessageList but
     * answers with a Comment.Response, so the method name alone tells the server which action is
     * meant.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentMessageDel",
            requestType = Comment.MsgReq.class,
            responseType = Comment.Response.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.MsgReq,
            Comment.Response> getCommentMessageDelMethod() {
        // Same lazy, locked build as the other descriptor getters.
        io.grpc.MethodDescriptor<Comment.MsgReq, Comment.Response> getCommentMessageDelMethod;
        if ((getCommentMessageDelMethod = CommentServiceGrpc.getCommentMessageDelMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getCommentMessageDelMethod = CommentServiceGrpc.getCommentMessageDelMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/CommentMessageDel".
                    CommentServiceGrpc.getCommentMessageDelMethod = getCommentMessageDelMethod =
                            io.grpc.MethodDescriptor.<Comment.MsgReq, Comment.Response>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentMessageDel"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.MsgReq.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.Response.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getCommentMessageDelMethod;
    }

    /**
     * Null until getCommentMessageListMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.MsgReq,
            Comment.MsgRes> getCommentMessageListMethod;

    /**
     * Descriptor for CommentMessageList, which takes a Comment.MsgReq and returns a
     * Comment.MsgRes, the same response type as CommentMessagePushList.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentMessageList",
            requestType = Comment.MsgReq.class,
            responseType = Comment.MsgRes.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.MsgReq,
            Comment.MsgRes> getCommentMessageListMethod() {
        // Same lazy, locked build as the other descriptor getters.
        io.grpc.MethodDescriptor<Comment.MsgReq, Comment.MsgRes> getCommentMessageListMethod;
        if ((getCommentMessageListMethod = CommentServiceGrpc.getCommentMessageListMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getCommentMessageListMethod = CommentServiceGrpc.getCommentMessageListMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/CommentMessageList".
                    CommentServiceGrpc.getCommentMessageListMethod = getCommentMessageListMethod =
                            io.grpc.MethodDescriptor.<Comment.MsgReq, Comment.MsgRes>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentMessageList"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.MsgReq.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.MsgRes.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getCommentMessageListMethod;
    }

    /**
     * Null until getCommentMessagePushListMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.PushMsgReq,
            Comment.MsgRes> getCommentMessagePushListMethod;

    /**
     * Descriptor for CommentMessagePushList, which takes a Comment.PushMsgReq and returns a
     * Comment.MsgRes.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "CommentMessagePushList",
            requestType = Comment.PushMsgReq.class,
            responseType = Comment.MsgRes.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.PushMsgReq,
            Comment.MsgRes> getCommentMessagePushListMethod() {
        // Same lazy, locked build as the other descriptor getters.
        io.grpc.MethodDescriptor<Comment.PushMsgReq, Comment.MsgRes> getCommentMessagePushListMethod;
        if ((getCommentMessagePushListMethod = CommentServiceGrpc.getCommentMessagePushListMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getCommentMessagePushListMethod = CommentServiceGrpc.getCommentMessagePushListMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/CommentMessagePushList".
                    CommentServiceGrpc.getCommentMessagePushListMethod = getCommentMessagePushListMethod =
                            io.grpc.MethodDescriptor.<Comment.PushMsgReq, Comment.MsgRes>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "CommentMessagePushList"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.PushMsgReq.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.MsgRes.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getCommentMessagePushListMethod;
    }

    /**
     * Null until getOpinionAddMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Schema.CommentInfo,
            Comment.Response> getOpinionAddMethod;

    /**
     * Descriptor for opinionAdd, which takes the same Schema.CommentInfo as CommentAdd but returns
     * a Comment.Response; its wire name starts with a lowercase letter, unlike the other calls.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "opinionAdd",
            requestType = Schema.CommentInfo.class,
            responseType = Comment.Response.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Schema.CommentInfo,
            Comment.Response> getOpinionAddMethod() {
        // Same lazy, locked build as the other descriptor getters.
        io.grpc.MethodDescriptor<Schema.CommentInfo, Comment.Response> getOpinionAddMethod;
        if ((getOpinionAddMethod = CommentServiceGrpc.getOpinionAddMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getOpinionAddMethod = CommentServiceGrpc.getOpinionAddMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/opinionAdd"; method names are
                    // matched exactly, so "OpinionAdd" would not reach this call.
                    CommentServiceGrpc.getOpinionAddMethod = getOpinionAddMethod =
                            io.grpc.MethodDescriptor.<Schema.CommentInfo, Comment.Response>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "opinionAdd"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Schema.CommentInfo.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.Response.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getOpinionAddMethod;
    }

    /**
     * Null until getOpinionDelMethod first runs; written only under the class lock.
     */
    private static volatile io.grpc.MethodDescriptor<Comment.Request,
            Comment.Response> getOpinionDelMethod;

    /**
     * Descriptor for opinionDel, which takes a Comment.Request and returns a Comment.Response; its
     * wire name is also lowercase-first.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "opinionDel",
            requestType = Comment.Request.class,
            responseType = Comment.Response.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<Comment.Request,
            Comment.Response> getOpinionDelMethod() {
        // Same lazy, locked build as the other descriptor getters.
        io.grpc.MethodDescriptor<Comment.Request, Comment.Response> getOpinionDelMethod;
        if ((getOpinionDelMethod = CommentServiceGrpc.getOpinionDelMethod) == null) {
            synchronized (CommentServiceGrpc.class) {
                if ((getOpinionDelMethod = CommentServiceGrpc.getOpinionDelMethod) == null) {
                    // Full name becomes "srv.comment.CommentService/opinionDel".
                    CommentServiceGrpc.getOpinionDelMethod = getOpinionDelMethod =
                            io.grpc.MethodDescriptor.<Comment.Request, Comment.Response>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "opinionDel"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.Request.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            Comment.Response.getDefaultInstance()))
                                    .build();
                }
            }
        }
        // Returns the cached descriptor.
        return getOpinionDelMethod;
    }

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static CommentServiceStub newStub(io.grpc.Channel channel) {
        // The factory lets the library create the first stub with default call options; later
        // copies made with options such as a deadline go through the stub's own build method
        // instead.
        return io.grpc.stub.AbstractAsyncStub.newStub(
                new io.grpc.stub.AbstractStub.StubFactory<CommentServiceStub>() {
                    @java.lang.Override
                    public CommentServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        // Each stub is bound to one channel and one set of call options; a stub
                        // does not own the channel and never shuts it down.
                        return new CommentServiceStub(channel, callOptions);
                    }
                }, channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static CommentServiceBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        // Same factory pattern as newStub; a blocking stub holds the calling thread until each
        // reply or failure arrives.
        return io.grpc.stub.AbstractBlockingStub.newStub(
                new io.grpc.stub.AbstractStub.StubFactory<CommentServiceBlockingStub>() {
                    @java.lang.Override
                    public CommentServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        // Uses the private constructor, which is reachable here because the
                        // factory sits inside the outer class.
                        return new CommentServiceBlockingStub(channel, callOptions);
                    }
                }, channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static CommentServiceFutureStub newFutureStub(
            io.grpc.Channel channel) {
        // Same factory pattern; each call on the returned stub hands back a ListenableFuture right
        // away instead of blocking.
        return io.grpc.stub.AbstractFutureStub.newStub(
                new io.grpc.stub.AbstractStub.StubFactory<CommentServiceFutureStub>() {
                    @java.lang.Override
                    public CommentServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        // Uses the private constructor of the future stub with the channel and
                        // options the library supplies.
                        return new CommentServiceFutureStub(channel, callOptions);
                    }
                }, channel);
    }

    /**
     * Server-side base class: a service implementation extends it and overrides the calls it
     * supports, then registers the result of bindService with a server; any call left as is
     * answers with an UNIMPLEMENTED status instead of hanging.
     */
    public static abstract class CommentServiceImplBase implements io.grpc.BindableService {

        public void commentAdd(Schema.CommentInfo request,
                               io.grpc.stub.StreamObserver<Schema.CommentInfo> responseObserver) {
            // Completes the call at once by sending an UNIMPLEMENTED error to the observer, so a
            // client sees a clear failure for a call the server does not override.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentAddMethod(), responseObserver);
        }

        public void commentBrowse(Comment.Request request,
                                  io.grpc.stub.StreamObserver<Schema.CommentList> responseObserver) {
            // Default for CommentBrowse; an override must finish by calling onNext once and then
            // onCompleted, or onError, on the observer.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentBrowseMethod(), responseObserver);
        }

        public void commentDel(Comment.DelRequest request,
                               io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Default for CommentDel; replies UNIMPLEMENTED until a subclass overrides it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentDelMethod(), responseObserver);
        }

        public void commentList(Comment.CommListReq request,
                                io.grpc.stub.StreamObserver<Comment.CommListRes> responseObserver) {
            // Default for CommentList; replies UNIMPLEMENTED until a subclass overrides it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentListMethod(), responseObserver);
        }

        public void commentMessageDel(Comment.MsgReq request,
                                      io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Default for CommentMessageDel; replies UNIMPLEMENTED until a subclass overrides it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentMessageDelMethod(), responseObserver);
        }

        public void commentMessageList(Comment.MsgReq request,
                                       io.grpc.stub.StreamObserver<Comment.MsgRes> responseObserver) {
            // Default for CommentMessageList; replies UNIMPLEMENTED until a subclass overrides it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentMessageListMethod(), responseObserver);
        }

        public void commentMessagePushList(Comment.PushMsgReq request,
                                           io.grpc.stub.StreamObserver<Comment.MsgRes> responseObserver) {
            // Default for CommentMessagePushList; replies UNIMPLEMENTED until a subclass overrides
            // it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCommentMessagePushListMethod(), responseObserver);
        }

        public void opinionAdd(Schema.CommentInfo request,
                               io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Default for opinionAdd; replies UNIMPLEMENTED until a subclass overrides it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOpinionAddMethod(), responseObserver);
        }

        public void opinionDel(Comment.Request request,
                               io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Default for opinionDel; replies UNIMPLEMENTED until a subclass overrides it.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOpinionDelMethod(), responseObserver);
        }

        /**
         * Final so a subclass cannot change how descriptors are paired with handlers; it only
         * overrides the call methods above.
         */
        @java.lang.Override
        public final io.grpc.ServerServiceDefinition bindService() {
            // Each addMethod pairs one descriptor with a MethodHandlers holding this object and
            // the matching id; for example getCommentDelMethod goes with METHODID_COMMENT_DEL (1),
            // so invoke takes case 1 and calls commentDel. A pairing that did not match would make
            // invoke cast the request to the wrong type. The builder starts from
            // getServiceDescriptor, and build checks that every method in that descriptor has a
            // handler.
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            getCommentAddMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Schema.CommentInfo,
                                            Schema.CommentInfo>(
                                            this, METHODID_COMMENT_ADD)))
                    .addMethod(
                            getCommentDelMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.DelRequest,
                                            Comment.Response>(
                                            this, METHODID_COMMENT_DEL)))
                    .addMethod(
                            getOpinionAddMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Schema.CommentInfo,
                                            Comment.Response>(
                                            this, METHODID_OPINION_ADD)))
                    .addMethod(
                            getOpinionDelMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.Request,
                                            Comment.Response>(
                                            this, METHODID_OPINION_DEL)))
                    .addMethod(
                            getCommentBrowseMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.Request,
                                            Schema.CommentList>(
                                            this, METHODID_COMMENT_BROWSE)))
                    .addMethod(
                            getCommentMessageListMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.MsgReq,
                                            Comment.MsgRes>(
                                            this, METHODID_COMMENT_MESSAGE_LIST)))
                    .addMethod(
                            getCommentMessagePushListMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.PushMsgReq,
                                            Comment.MsgRes>(
                                            this, METHODID_COMMENT_MESSAGE_PUSH_LIST)))
                    .addMethod(
                            getCommentMessageDelMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.MsgReq,
                                            Comment.Response>(
                                            this, METHODID_COMMENT_MESSAGE_DEL)))
                    .addMethod(
                            getCommentListMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Comment.CommListReq,
                                            Comment.CommListRes>(
                                            this, METHODID_COMMENT_LIST)))
                    .build();
        }
    }

    /**
     * Asynchronous client stub: each call returns at once, and the reply or error is delivered
     * later to the supplied observer, usually on a thread other than the caller's.
     */
    public static final class CommentServiceStub extends io.grpc.stub.AbstractAsyncStub<CommentServiceStub> {
        private CommentServiceStub(io.grpc.Channel channel,
                                   io.grpc.CallOptions callOptions) {
            // The channel and call options are kept by the library base class and read back
            // through getChannel and getCallOptions on every call.
            super(channel, callOptions);
        }

        @java.lang.Override
        protected CommentServiceStub build(io.grpc.Channel channel,
                                           io.grpc.CallOptions callOptions) {
            // Called by the base class whenever options change, for example through
            // withDeadlineAfter, so each variant is a new immutable stub that shares the same
            // channel.
            return new CommentServiceStub(channel, callOptions);
        }

        public void commentAdd(Schema.CommentInfo request,
                               io.grpc.stub.StreamObserver<Schema.CommentInfo> responseObserver) {
            // Opens a fresh call with the current options, sends the single request and
            // half-closes; the observer then gets one onNext followed by onCompleted, or a single
            // onError.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentAddMethod(), getCallOptions()), request, responseObserver);
        }

        public void commentBrowse(Comment.Request request,
                                  io.grpc.stub.StreamObserver<Schema.CommentList> responseObserver) {
            // Same one-shot pattern for CommentBrowse; the observer receives a Schema.CommentList.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentBrowseMethod(), getCallOptions()), request, responseObserver);
        }

        public void commentDel(Comment.DelRequest request,
                               io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Same one-shot pattern for CommentDel.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentDelMethod(), getCallOptions()), request, responseObserver);
        }

        public void commentList(Comment.CommListReq request,
                                io.grpc.stub.StreamObserver<Comment.CommListRes> responseObserver) {
            // Same one-shot pattern for CommentList.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentListMethod(), getCallOptions()), request, responseObserver);
        }

        public void commentMessageDel(Comment.MsgReq request,
                                      io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Same one-shot pattern for CommentMessageDel.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentMessageDelMethod(), getCallOptions()), request, responseObserver);
        }

        public void commentMessageList(Comment.MsgReq request,
                                       io.grpc.stub.StreamObserver<Comment.MsgRes> responseObserver) {
            // Same one-shot pattern for CommentMessageList.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentMessageListMethod(), getCallOptions()), request, responseObserver);
        }

        public void commentMessagePushList(Comment.PushMsgReq request,
                                           io.grpc.stub.StreamObserver<Comment.MsgRes> responseObserver) {
            // Same one-shot pattern for CommentMessagePushList.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getCommentMessagePushListMethod(), getCallOptions()), request, responseObserver);
        }

        public void opinionAdd(Schema.CommentInfo request,
                               io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Same one-shot pattern for opinionAdd; the observer receives a Comment.Response, not
            // the echoed CommentInfo that commentAdd returns.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getOpinionAddMethod(), getCallOptions()), request, responseObserver);
        }

        public void opinionDel(Comment.Request request,
                               io.grpc.stub.StreamObserver<Comment.Response> responseObserver) {
            // Same one-shot pattern for opinionDel.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getOpinionDelMethod(), getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking client stub: each call waits on the caller's thread and either returns the response
     * or throws a StatusRuntimeException carrying the failure status.
     */
    public static final class CommentServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<CommentServiceBlockingStub> {
        private CommentServiceBlockingStub(io.grpc.Channel channel,
                                           io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected CommentServiceBlockingStub build(io.grpc.Channel channel,
                                                   io.grpc.CallOptions callOptions) {
            // Called by the base class when options change, giving a new stub on the same channel.
            return new CommentServiceBlockingStub(channel, callOptions);
        }

        public Schema.CommentInfo commentAdd(Schema.CommentInfo request) {
            // Waits for the single reply; with no deadline in the call options the wait has no
            // time limit.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentAddMethod(), getCallOptions(), request);
        }

        public Schema.CommentList commentBrowse(Comment.Request request) {
            // Blocking form of CommentBrowse, returning the Schema.CommentList.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentBrowseMethod(), getCallOptions(), request);
        }

        public Comment.Response commentDel(Comment.DelRequest request) {
            // Blocking form of CommentDel.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentDelMethod(), getCallOptions(), request);
        }

        public Comment.CommListRes commentList(Comment.CommListReq request) {
            // Blocking form of CommentList.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentListMethod(), getCallOptions(), request);
        }

        public Comment.Response commentMessageDel(Comment.MsgReq request) {
            // Blocking form of CommentMessageDel.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentMessageDelMethod(), getCallOptions(), request);
        }

        public Comment.MsgRes commentMessageList(Comment.MsgReq request) {
            // Blocking form of CommentMessageList.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentMessageListMethod(), getCallOptions(), request);
        }

        public Comment.MsgRes commentMessagePushList(Comment.PushMsgReq request) {
            // Blocking form of CommentMessagePushList.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getCommentMessagePushListMethod(), getCallOptions(), request);
        }

        public Comment.Response opinionAdd(Schema.CommentInfo request) {
            // Blocking form of opinionAdd.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getOpinionAddMethod(), getCallOptions(), request);
        }

        public Comment.Response opinionDel(Comment.Request request) {
            // Blocking form of opinionDel.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getOpinionDelMethod(), getCallOptions(), request);
        }
    }

    /**
     * Future-based client stub: each call returns a ListenableFuture that completes with the
     * response or fails with the call's status error; cancelling the future cancels the call.
     */
    public static final class CommentServiceFutureStub extends io.grpc.stub.AbstractFutureStub<CommentServiceFutureStub> {
        private CommentServiceFutureStub(io.grpc.Channel channel,
                                         io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected CommentServiceFutureStub build(io.grpc.Channel channel,
                                                 io.grpc.CallOptions callOptions) {
            // Called by the base class when options change, giving a new stub on the same channel.
            return new CommentServiceFutureStub(channel, callOptions);
        }

        public com.google.common.util.concurrent.ListenableFuture<Schema.CommentInfo> commentAdd(
                Schema.CommentInfo request) {
            // Sends the request on a new call and returns its future without waiting.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentAddMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Schema.CommentList> commentBrowse(
                Comment.Request request) {
            // Future form of CommentBrowse.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentBrowseMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.Response> commentDel(
                Comment.DelRequest request) {
            // Future form of CommentDel.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentDelMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.CommListRes> commentList(
                Comment.CommListReq request) {
            // Future form of CommentList.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentListMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.Response> commentMessageDel(
                Comment.MsgReq request) {
            // Future form of CommentMessageDel.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentMessageDelMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.MsgRes> commentMessageList(
                Comment.MsgReq request) {
            // Future form of CommentMessageList.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentMessageListMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.MsgRes> commentMessagePushList(
                Comment.PushMsgReq request) {
            // Future form of CommentMessagePushList.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getCommentMessagePushListMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.Response> opinionAdd(
                Schema.CommentInfo request) {
            // Future form of opinionAdd.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getOpinionAddMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<Comment.Response> opinionDel(
                Comment.Request request) {
            // Future form of opinionDel.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getOpinionDelMethod(), getCallOptions()), request);
        }
    }

    /**
     * Adapter that lets one class serve as the handler for every call: it implements all four call
     * shapes, but since every call here is unary, only the request-and-observer invoke does real
     * work.
     */
    private static final class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        /**
         * Implementation that receives the calls; set once and shared by all handlers created in
         * the same bindService run.
         */
        private final CommentServiceImplBase serviceImpl;
        /**
         * One of the METHODID constants, chosen in bindService and fixed for the life of the
         * handler.
         */
        private final int methodId;

        /**
         * Package-private and used only by bindService, which supplies both the service and the
         * id.
         */
        MethodHandlers(CommentServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // The unchecked casts succeed only because bindService paired this id with the
            // descriptor whose marshallers produce exactly these request and response types.
            switch (methodId) {
                case METHODID_COMMENT_ADD:
                    serviceImpl.commentAdd((Schema.CommentInfo) request,
                            (io.grpc.stub.StreamObserver<Schema.CommentInfo>) responseObserver);
                    break;
                case METHODID_COMMENT_DEL:
                    serviceImpl.commentDel((Comment.DelRequest) request,
                            (io.grpc.stub.StreamObserver<Comment.Response>) responseObserver);
                    break;
                case METHODID_OPINION_ADD:
                    serviceImpl.opinionAdd((Schema.CommentInfo) request,
                            (io.grpc.stub.StreamObserver<Comment.Response>) responseObserver);
                    break;
                case METHODID_OPINION_DEL:
                    serviceImpl.opinionDel((Comment.Request) request,
                            (io.grpc.stub.StreamObserver<Comment.Response>) responseObserver);
                    break;
                case METHODID_COMMENT_BROWSE:
                    serviceImpl.commentBrowse((Comment.Request) request,
                            (io.grpc.stub.StreamObserver<Schema.CommentList>) responseObserver);
                    break;
                case METHODID_COMMENT_MESSAGE_LIST:
                    serviceImpl.commentMessageList((Comment.MsgReq) request,
                            (io.grpc.stub.StreamObserver<Comment.MsgRes>) responseObserver);
                    break;
                case METHODID_COMMENT_MESSAGE_PUSH_LIST:
                    serviceImpl.commentMessagePushList((Comment.PushMsgReq) request,
                            (io.grpc.stub.StreamObserver<Comment.MsgRes>) responseObserver);
                    break;
                case METHODID_COMMENT_MESSAGE_DEL:
                    serviceImpl.commentMessageDel((Comment.MsgReq) request,
                            (io.grpc.stub.StreamObserver<Comment.Response>) responseObserver);
                    break;
                case METHODID_COMMENT_LIST:
                    serviceImpl.commentList((Comment.CommListReq) request,
                            (io.grpc.stub.StreamObserver<Comment.CommListRes>) responseObserver);
                    break;
                default:
                    // Reached only for an id with no case; every id in bindService has one, so
                    // this signals a mismatch between the constants and the switch.
                    throw new AssertionError();
            }
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // Streaming entry point with no cases, because no call here streams; any use would
            // throw, and bindService registers every handler only through asyncUnaryCall.
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Null until getServiceDescriptor first runs; written only under the class lock.
     */
    private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

    /**
     * Builds the service descriptor once with the same double-checked locking as the method
     * getters and returns the cached instance afterwards.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        // Single volatile read on the fast path.
        io.grpc.ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (CommentServiceGrpc.class) {
                // Read again under the lock in case another thread built the descriptor while this
                // one waited.
                result = serviceDescriptor;
                if (result == null) {
                    // Calls the method getters while already holding the class monitor; this
                    // cannot deadlock because Java monitors are reentrant, so their own
                    // synchronized blocks pass straight through. The builder checks that each
                    // method belongs to SERVICE_NAME and that no name repeats.
                    serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .addMethod(getCommentAddMethod())
                            .addMethod(getCommentDelMethod())
                            .addMethod(getOpinionAddMethod())
                            .addMethod(getOpinionDelMethod())
                            .addMethod(getCommentBrowseMethod())
                            .addMethod(getCommentMessageListMethod())
                            .addMethod(getCommentMessagePushListMethod())
                            .addMethod(getCommentMessageDelMethod())
                            .addMethod(getCommentListMethod())
                            .build();
                }
            }
        }
        // Returns the shared descriptor that bindService also uses as the basis of the server
        // definition.
        return result;
    }
}
