/*
 * Defines the client and server bindings for a gRPC service with four calls: message send, contact
 * join and contact allow are unary, and message receive is server-streaming. Static getters build
 * one MethodDescriptor per call on first use and cache it in a volatile field, and the service
 * descriptor is assembled from all four. Clients get async, blocking or future stubs from a
 * Channel, and each stub method opens a call with the matching descriptor. On the server, a
 * subclass of the abstract base overrides the handlers, and bindService pairs each descriptor with
 * a MethodHandlers instance that routes requests by numeric id back to that subclass.
 */
package pelrovik;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * <pre>
 * KnockMessage Service 정의
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
@SuppressWarnings("all")
public final class KnockMessageServiceGrpc {

  /**
   * Everything here is static or a nested type, so the private constructor keeps the outer class
   * from ever being instantiated.
   */
  private KnockMessageServiceGrpc() {}

  /**
   * Serves both as the ServiceDescriptor name and as the prefix of every full method name, so
   * changing it renames all four calls at once.
   */
  public static final String SERVICE_NAME = "pelrovik.KnockMessageService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<pelrovik.Knockmessage.MessageSendReq,
      pelrovik.Knockmessage.MessageSendRes> getMessageSendMethod;

  /**
   * The annotation's name must equal what generateFullMethodName builds, here
   * "pelrovik.KnockMessageService/MessageSend". Client and server match calls on this
   * exact string.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MessageSend",
      requestType = pelrovik.Knockmessage.MessageSendReq.class,
      responseType = pelrovik.Knockmessage.MessageSendRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<pelrovik.Knockmessage.MessageSendReq,
      pelrovik.Knockmessage.MessageSendRes> getMessageSendMethod() {
    // A local copy lets the fast path read the volatile field only once, and the method returns
    // this local instead of reading the field again.
    io.grpc.MethodDescriptor<pelrovik.Knockmessage.MessageSendReq, pelrovik.Knockmessage.MessageSendRes> getMessageSendMethod;
    // This first check runs without the lock, so once the descriptor exists, later callers never
    // synchronize.
    if ((getMessageSendMethod = KnockMessageServiceGrpc.getMessageSendMethod) == null) {
      // Every descriptor getter and getServiceDescriptor lock the same class object, so only one
      // thread at a time can build any of them.
      synchronized (KnockMessageServiceGrpc.class) {
        // The check is repeated under the lock because another thread may have built and stored
        // the descriptor after the first check but before this thread got the lock. Without it,
        // two different descriptor objects could be handed out.
        if ((getMessageSendMethod = KnockMessageServiceGrpc.getMessageSendMethod) == null) {
          // Stores the descriptor in both the field and the local. The volatile write publishes
          // the fully built object to other threads. Each marshaller is built from the message's
          // default instance, which it uses to parse incoming bytes into that message type.
          KnockMessageServiceGrpc.getMessageSendMethod = getMessageSendMethod =
              io.grpc.MethodDescriptor.<pelrovik.Knockmessage.MessageSendReq, pelrovik.Knockmessage.MessageSendRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MessageSend"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.MessageSendReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.MessageSendRes.getDefaultInstance()))
              .build();
        }
      }
    }
    // This local is non-null on every path: either it was read as non-null, or it was just
    // assigned under the lock.
    return getMessageSendMethod;
  }

  /**
   * Cached descriptor for the receive call, filled lazily by the getter below with the same
   * double-checked pattern.
   */
  private static volatile io.grpc.MethodDescriptor<pelrovik.Knockmessage.MessageRecvReq,
      pelrovik.Knockmessage.MessageRecvRes> getMessageRecvMethod;

  /**
   * Declared SERVER_STREAMING, which must agree with setType in the builder and with the
   * asyncServerStreamingCall wrapper in bindService: one request produces a stream of responses.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "MessageRecv",
      requestType = pelrovik.Knockmessage.MessageRecvReq.class,
      responseType = pelrovik.Knockmessage.MessageRecvRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<pelrovik.Knockmessage.MessageRecvReq,
      pelrovik.Knockmessage.MessageRecvRes> getMessageRecvMethod() {
    // Same single-read local copy as in the send getter.
    io.grpc.MethodDescriptor<pelrovik.Knockmessage.MessageRecvReq, pelrovik.Knockmessage.MessageRecvRes> getMessageRecvMethod;
    if ((getMessageRecvMethod = KnockMessageServiceGrpc.getMessageRecvMethod) == null) {
      synchronized (KnockMessageServiceGrpc.class) {
        if ((getMessageRecvMethod = KnockMessageServiceGrpc.getMessageRecvMethod) == null) {
          // Only the call type and the name differ from the send descriptor. SERVER_STREAMING lets
          // the server emit any number of responses before completing.
          KnockMessageServiceGrpc.getMessageRecvMethod = getMessageRecvMethod =
              io.grpc.MethodDescriptor.<pelrovik.Knockmessage.MessageRecvReq, pelrovik.Knockmessage.MessageRecvRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "MessageRecv"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.MessageRecvReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.MessageRecvRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getMessageRecvMethod;
  }

  /**
   * Cached descriptor for the unary contact-join call, built lazily the same way.
   */
  private static volatile io.grpc.MethodDescriptor<pelrovik.Knockmessage.JoinContactReq,
      pelrovik.Knockmessage.JoinContactRes> getJoinContactMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "JoinContact",
      requestType = pelrovik.Knockmessage.JoinContactReq.class,
      responseType = pelrovik.Knockmessage.JoinContactRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<pelrovik.Knockmessage.JoinContactReq,
      pelrovik.Knockmessage.JoinContactRes> getJoinContactMethod() {
    io.grpc.MethodDescriptor<pelrovik.Knockmessage.JoinContactReq, pelrovik.Knockmessage.JoinContactRes> getJoinContactMethod;
    if ((getJoinContactMethod = KnockMessageServiceGrpc.getJoinContactMethod) == null) {
      synchronized (KnockMessageServiceGrpc.class) {
        if ((getJoinContactMethod = KnockMessageServiceGrpc.getJoinContactMethod) == null) {
          // Builds the unary contact-join descriptor under the class lock.
          KnockMessageServiceGrpc.getJoinContactMethod = getJoinContactMethod =
              io.grpc.MethodDescriptor.<pelrovik.Knockmessage.JoinContactReq, pelrovik.Knockmessage.JoinContactRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "JoinContact"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.JoinContactReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.JoinContactRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getJoinContactMethod;
  }

  /**
   * Cached descriptor for the unary contact-allow call, built lazily the same way.
   */
  private static volatile io.grpc.MethodDescriptor<pelrovik.Knockmessage.AllowContactReq,
      pelrovik.Knockmessage.AllowContactRes> getAllowContactMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "AllowContact",
      requestType = pelrovik.Knockmessage.AllowContactReq.class,
      responseType = pelrovik.Knockmessage.AllowContactRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<pelrovik.Knockmessage.AllowContactReq,
      pelrovik.Knockmessage.AllowContactRes> getAllowContactMethod() {
    io.grpc.MethodDescriptor<pelrovik.Knockmessage.AllowContactReq, pelrovik.Knockmessage.AllowContactRes> getAllowContactMethod;
    if ((getAllowContactMethod = KnockMessageServiceGrpc.getAllowContactMethod) == null) {
      synchronized (KnockMessageServiceGrpc.class) {
        if ((getAllowContactMethod = KnockMessageServiceGrpc.getAllowContactMethod) == null) {
          // Builds the unary contact-allow descriptor under the class lock.
          KnockMessageServiceGrpc.getAllowContactMethod = getAllowContactMethod =
              io.grpc.MethodDescriptor.<pelrovik.Knockmessage.AllowContactReq, pelrovik.Knockmessage.AllowContactRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AllowContact"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.AllowContactReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  pelrovik.Knockmessage.AllowContactRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getAllowContactMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static KnockMessageServiceStub newStub(io.grpc.Channel channel) {
    // The stub constructor is private, so this anonymous factory is how AbstractStub.newStub
    // creates the first instance.
    io.grpc.stub.AbstractStub.StubFactory<KnockMessageServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockMessageServiceStub>() {
        @java.lang.Override
        public KnockMessageServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockMessageServiceStub(channel, callOptions);
        }
      };
    // The stub starts with default call options. Later with* calls such as a deadline produce
    // copies through build rather than through this factory.
    return KnockMessageServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static KnockMessageServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern, giving the static helper access to the private blocking-stub
    // constructor.
    io.grpc.stub.AbstractStub.StubFactory<KnockMessageServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockMessageServiceBlockingStub>() {
        @java.lang.Override
        public KnockMessageServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockMessageServiceBlockingStub(channel, callOptions);
        }
      };
    return KnockMessageServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static KnockMessageServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future stub.
    io.grpc.stub.AbstractStub.StubFactory<KnockMessageServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockMessageServiceFutureStub>() {
        @java.lang.Override
        public KnockMessageServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockMessageServiceFutureStub(channel, callOptions);
        }
      };
    return KnockMessageServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * KnockMessage Service 정의
   * </pre>
   */
  public static abstract class KnockMessageServiceImplBase implements io.grpc.BindableService {

    /**
     * If a subclass does not override this, the call ends with status UNIMPLEMENTED. A concrete
     * service must override each call it actually serves.
     */
    public void messageSend(pelrovik.Knockmessage.MessageSendReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.MessageSendRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMessageSendMethod(), responseObserver);
    }

    /**
     * The default ends the stream with UNIMPLEMENTED before any response is sent. An override may
     * call onNext any number of times and must finish with onCompleted or onError.
     */
    public void messageRecv(pelrovik.Knockmessage.MessageRecvReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.MessageRecvRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getMessageRecvMethod(), responseObserver);
    }

    /**
     * Same UNIMPLEMENTED default for contact join.
     */
    public void joinContact(pelrovik.Knockmessage.JoinContactReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.JoinContactRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getJoinContactMethod(), responseObserver);
    }

    /**
     * Same UNIMPLEMENTED default for contact allow.
     */
    public void allowContact(pelrovik.Knockmessage.AllowContactReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.AllowContactRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAllowContactMethod(), responseObserver);
    }

    /**
     * Declared final so that every subclass registers exactly these four handlers, each bound to
     * this instance and the id that MethodHandlers dispatches on.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // The definition is keyed by the shared service descriptor, so the methods added here must
      // be the same four it lists. The wrapper type chosen for each method has to match that
      // method's call type.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getMessageSendMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                pelrovik.Knockmessage.MessageSendReq,
                pelrovik.Knockmessage.MessageSendRes>(
                  this, METHODID_MESSAGE_SEND)))
          .addMethod(
            getMessageRecvMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                pelrovik.Knockmessage.MessageRecvReq,
                pelrovik.Knockmessage.MessageRecvRes>(
                  this, METHODID_MESSAGE_RECV)))
          .addMethod(
            getJoinContactMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                pelrovik.Knockmessage.JoinContactReq,
                pelrovik.Knockmessage.JoinContactRes>(
                  this, METHODID_JOIN_CONTACT)))
          .addMethod(
            getAllowContactMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                pelrovik.Knockmessage.AllowContactReq,
                pelrovik.Knockmessage.AllowContactRes>(
                  this, METHODID_ALLOW_CONTACT)))
          .build();
    }
  }

  /**
   * <pre>
   * KnockMessage Service 정의
   * </pre>
   */
  public static final class KnockMessageServiceStub extends io.grpc.stub.AbstractAsyncStub<KnockMessageServiceStub> {
    /**
     * Private. Instances come only from the newStub factory or from build.
     */
    private KnockMessageServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with* method derives a copy with new call options, so
     * the copy keeps this concrete stub type.
     */
    @java.lang.Override
    protected KnockMessageServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockMessageServiceStub(channel, callOptions);
    }

    /**
     * Returns at once. On success the observer gets one onNext and then onCompleted; on failure it
     * gets onError with the status.
     */
    public void messageSend(pelrovik.Knockmessage.MessageSendReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.MessageSendRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getMessageSendMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * The observer may get zero or more onNext calls, then exactly one onCompleted or onError.
     */
    public void messageRecv(pelrovik.Knockmessage.MessageRecvReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.MessageRecvRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getMessageRecvMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Non-blocking unary join. The result or error arrives on the observer.
     */
    public void joinContact(pelrovik.Knockmessage.JoinContactReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.JoinContactRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getJoinContactMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Non-blocking unary allow, with the same observer contract as messageSend.
     */
    public void allowContact(pelrovik.Knockmessage.AllowContactReq request,
        io.grpc.stub.StreamObserver<pelrovik.Knockmessage.AllowContactRes> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAllowContactMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * <pre>
   * KnockMessage Service 정의
   * </pre>
   */
  public static final class KnockMessageServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<KnockMessageServiceBlockingStub> {
    /**
     * Private, like the async stub. Reached through the factory or build.
     */
    private KnockMessageServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the blocking type on copies made with changed call options.
     */
    @java.lang.Override
    protected KnockMessageServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockMessageServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the response arrives. A non-OK status is thrown as a
     * StatusRuntimeException.
     */
    public pelrovik.Knockmessage.MessageSendRes messageSend(pelrovik.Knockmessage.MessageSendReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getMessageSendMethod(), getCallOptions(), request);
    }

    /**
     * Each hasNext or next call blocks until the next message or the end of the stream. An error
     * status surfaces as an exception from the iterator.
     */
    public java.util.Iterator<pelrovik.Knockmessage.MessageRecvRes> messageRecv(
        pelrovik.Knockmessage.MessageRecvReq request) {
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getMessageRecvMethod(), getCallOptions(), request);
    }

    /**
     * Blocking unary join. Errors are thrown, not returned.
     */
    public pelrovik.Knockmessage.JoinContactRes joinContact(pelrovik.Knockmessage.JoinContactReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getJoinContactMethod(), getCallOptions(), request);
    }

    /**
     * Blocking unary allow, with the same error behaviour as messageSend.
     */
    public pelrovik.Knockmessage.AllowContactRes allowContact(pelrovik.Knockmessage.AllowContactReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAllowContactMethod(), getCallOptions(), request);
    }
  }

  /**
   * <pre>
   * KnockMessage Service 정의
   * </pre>
   */
  public static final class KnockMessageServiceFutureStub extends io.grpc.stub.AbstractFutureStub<KnockMessageServiceFutureStub> {
    /**
     * The future stub offers only the three unary calls, because a future can hold a single
     * response.
     */
    private KnockMessageServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the future type on copies made with changed call options.
     */
    @java.lang.Override
    protected KnockMessageServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockMessageServiceFutureStub(channel, callOptions);
    }

    /**
     * The future completes with the response, or fails with the call's status exception.
     */
    public com.google.common.util.concurrent.ListenableFuture<pelrovik.Knockmessage.MessageSendRes> messageSend(
        pelrovik.Knockmessage.MessageSendReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getMessageSendMethod(), getCallOptions()), request);
    }

    /**
     * Future-based unary join.
     */
    public com.google.common.util.concurrent.ListenableFuture<pelrovik.Knockmessage.JoinContactRes> joinContact(
        pelrovik.Knockmessage.JoinContactReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getJoinContactMethod(), getCallOptions()), request);
    }

    /**
     * Future-based unary allow.
     */
    public com.google.common.util.concurrent.ListenableFuture<pelrovik.Knockmessage.AllowContactRes> allowContact(
        pelrovik.Knockmessage.AllowContactReq request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAllowContactMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids tie each handler registered in bindService to a case in MethodHandlers.invoke. They
   * must stay distinct, and each one needs a matching case.
   */
  private static final int METHODID_MESSAGE_SEND = 0;
  private static final int METHODID_MESSAGE_RECV = 1;
  private static final int METHODID_JOIN_CONTACT = 2;
  private static final int METHODID_ALLOW_CONTACT = 3;

  /**
   * A single class implements all four handler interfaces. Which invoke overload runs depends on
   * the ServerCalls wrapper chosen in bindService: the unary and server-streaming wrappers use the
   * request-taking overload.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service instance that requests are passed to. It is fixed when bindService builds the
     * handler.
     */
    private final KnockMessageServiceImplBase serviceImpl;
    /**
     * Chooses the branch in invoke. It must be one of the ids defined above.
     */
    private final int methodId;

    MethodHandlers(KnockMessageServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The casts are unchecked. They are correct only because bindService pairs each id with the
      // descriptor of the same request and response types. Pairing an id with the wrong descriptor
      // would cause a ClassCastException at call time.
      switch (methodId) {
        case METHODID_MESSAGE_SEND:
          serviceImpl.messageSend((pelrovik.Knockmessage.MessageSendReq) request,
              (io.grpc.stub.StreamObserver<pelrovik.Knockmessage.MessageSendRes>) responseObserver);
          break;
        case METHODID_MESSAGE_RECV:
          serviceImpl.messageRecv((pelrovik.Knockmessage.MessageRecvReq) request,
              (io.grpc.stub.StreamObserver<pelrovik.Knockmessage.MessageRecvRes>) responseObserver);
          break;
        case METHODID_JOIN_CONTACT:
          serviceImpl.joinContact((pelrovik.Knockmessage.JoinContactReq) request,
              (io.grpc.stub.StreamObserver<pelrovik.Knockmessage.JoinContactRes>) responseObserver);
          break;
        case METHODID_ALLOW_CONTACT:
          serviceImpl.allowContact((pelrovik.Knockmessage.AllowContactReq) request,
              (io.grpc.stub.StreamObserver<pelrovik.Knockmessage.AllowContactRes>) responseObserver);
          break;
        // Only ids 0 to 3 are ever passed in, so this branch is reached only if an id is added
        // without a matching case.
        default:
          throw new AssertionError();
      }
    }

    /**
     * This overload serves client-streaming and bidirectional calls. None of the four calls is
     * registered that way, so every id falls through to the AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cached service descriptor, built once by the getter below.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method getters. The descriptor getters called
   * inside also lock the class monitor, and because that monitor is reentrant, the nesting does
   * not deadlock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // The volatile field is read once into a local so the fast path costs a single volatile read.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (KnockMessageServiceGrpc.class) {
        // Read again under the lock in case another thread published the descriptor in the
        // meantime.
        result = serviceDescriptor;
        if (result == null) {
          // Lists all four method descriptors under SERVICE_NAME. This is the descriptor that
          // bindService builds its server definition from.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getMessageSendMethod())
              .addMethod(getMessageRecvMethod())
              .addMethod(getJoinContactMethod())
              .addMethod(getAllowContactMethod())
              .build();
        }
      }
    }
    // This value is non-null on every path, for the same reason as in the method getters.
    return result;
  }
}
