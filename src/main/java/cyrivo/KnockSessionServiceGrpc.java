/*
 * Describes a remote service named "cyrivo.KnockSessionService" with seven unary calls, each
 * taking one request message and returning one response message. Every call has a method
 * descriptor that is built lazily, cached in a static field, and shared by the client stubs, the
 * server base class and the service descriptor. Clients pick one of three stub styles: callback,
 * blocking, or future. Each style sends the request over a channel using the same descriptor. On
 * the server, bindService pairs each descriptor with a MethodHandlers instance keyed by an integer
 * id, and the handler's switch routes the request to the matching overridable method.
 */
package cyrivo;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class KnockSessionServiceGrpc {

  /**
   * The private constructor means the class is never instantiated; everything is reached through
   * its static members and nested classes.
   */
  private KnockSessionServiceGrpc() {}

  /**
   * Every full method name is this prefix, a slash, and the call name, for example
   * "cyrivo.KnockSessionService/BuildSession". Client and server must agree on this string
   * exactly. If it changes on one side only, the other side cannot find the method.
   */
  public static final java.lang.String SERVICE_NAME = "cyrivo.KnockSessionService";

  /**
   * Cached descriptor for BuildSession, null until the first getter call. It is volatile so that a
   * thread on the unlocked fast path sees a fully built descriptor rather than a partly published
   * one.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.BuildSessionReq,
      cyrivo.Knocksession.BuildSessionRes> getBuildSessionMethod;

  /**
   * The annotation repeats the name, message types and call kind at class level; it carries no
   * logic of its own.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "BuildSession",
      requestType = cyrivo.Knocksession.BuildSessionReq.class,
      responseType = cyrivo.Knocksession.BuildSessionRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.BuildSessionReq,
      cyrivo.Knocksession.BuildSessionRes> getBuildSessionMethod() {
    // The volatile field is copied to a local so that the common path reads it only once, and the
    // method returns the value it checked.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.BuildSessionReq, cyrivo.Knocksession.BuildSessionRes> getBuildSessionMethod;
    // First check, without the lock. Once the descriptor exists, every later call returns here
    // without synchronizing.
    if ((getBuildSessionMethod = KnockSessionServiceGrpc.getBuildSessionMethod) == null) {
      // Locks on the class object, the same monitor used by every other descriptor getter and by
      // getServiceDescriptor. Only one thread builds at a time.
      synchronized (KnockSessionServiceGrpc.class) {
        // Second check inside the lock. Another thread may have built and stored the descriptor
        // between the first check and taking the lock; without this, a second and different
        // instance could replace it.
        if ((getBuildSessionMethod = KnockSessionServiceGrpc.getBuildSessionMethod) == null) {
          // The field and the local are set together so that the caller gets the stored instance.
          // The marshallers use each message's default instance as the prototype for encoding and
          // parsing with the lite protobuf runtime. The name comes from generateFullMethodName, so
          // it matches the annotation above.
          KnockSessionServiceGrpc.getBuildSessionMethod = getBuildSessionMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.BuildSessionReq, cyrivo.Knocksession.BuildSessionRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "BuildSession"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.BuildSessionReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.BuildSessionRes.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the one cached descriptor, so every caller shares the same instance.
    return getBuildSessionMethod;
  }

  /**
   * Cached descriptor for SessionKeepAlive, with the same volatile lazy publication as the
   * BuildSession field.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionKeepAliveReq,
      cyrivo.Knocksession.SessionKeepAliveRes> getSessionKeepAliveMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SessionKeepAlive",
      requestType = cyrivo.Knocksession.SessionKeepAliveReq.class,
      responseType = cyrivo.Knocksession.SessionKeepAliveRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionKeepAliveReq,
      cyrivo.Knocksession.SessionKeepAliveRes> getSessionKeepAliveMethod() {
    // Same double-checked lazy build as getBuildSessionMethod, with the SessionKeepAlive name and
    // message types.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionKeepAliveReq, cyrivo.Knocksession.SessionKeepAliveRes> getSessionKeepAliveMethod;
    if ((getSessionKeepAliveMethod = KnockSessionServiceGrpc.getSessionKeepAliveMethod) == null) {
      synchronized (KnockSessionServiceGrpc.class) {
        if ((getSessionKeepAliveMethod = KnockSessionServiceGrpc.getSessionKeepAliveMethod) == null) {
          // Built once under the class lock and stored before being returned; later calls take the
          // fast path.
          KnockSessionServiceGrpc.getSessionKeepAliveMethod = getSessionKeepAliveMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.SessionKeepAliveReq, cyrivo.Knocksession.SessionKeepAliveRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SessionKeepAlive"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionKeepAliveReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionKeepAliveRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSessionKeepAliveMethod;
  }

  /**
   * Cached descriptor for SessionDestroy, null until it is first requested.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionDestroyReq,
      cyrivo.Knocksession.SessionDestroyRes> getSessionDestroyMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SessionDestroy",
      requestType = cyrivo.Knocksession.SessionDestroyReq.class,
      responseType = cyrivo.Knocksession.SessionDestroyRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionDestroyReq,
      cyrivo.Knocksession.SessionDestroyRes> getSessionDestroyMethod() {
    // Same double-checked construction, for the SessionDestroy request and response types.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionDestroyReq, cyrivo.Knocksession.SessionDestroyRes> getSessionDestroyMethod;
    if ((getSessionDestroyMethod = KnockSessionServiceGrpc.getSessionDestroyMethod) == null) {
      synchronized (KnockSessionServiceGrpc.class) {
        if ((getSessionDestroyMethod = KnockSessionServiceGrpc.getSessionDestroyMethod) == null) {
          // The unary type and lite marshallers match the other calls. Only the name and message
          // classes differ.
          KnockSessionServiceGrpc.getSessionDestroyMethod = getSessionDestroyMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.SessionDestroyReq, cyrivo.Knocksession.SessionDestroyRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SessionDestroy"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionDestroyReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionDestroyRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSessionDestroyMethod;
  }

  /**
   * Cached descriptor for LeaveChatting, published through the volatile field.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.LeaveChattingReq,
      cyrivo.Knocksession.LeaveChattingRes> getLeaveChattingMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "LeaveChatting",
      requestType = cyrivo.Knocksession.LeaveChattingReq.class,
      responseType = cyrivo.Knocksession.LeaveChattingRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.LeaveChattingReq,
      cyrivo.Knocksession.LeaveChattingRes> getLeaveChattingMethod() {
    // Same lazy, locked construction as the other getters, for LeaveChatting.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.LeaveChattingReq, cyrivo.Knocksession.LeaveChattingRes> getLeaveChattingMethod;
    if ((getLeaveChattingMethod = KnockSessionServiceGrpc.getLeaveChattingMethod) == null) {
      synchronized (KnockSessionServiceGrpc.class) {
        if ((getLeaveChattingMethod = KnockSessionServiceGrpc.getLeaveChattingMethod) == null) {
          KnockSessionServiceGrpc.getLeaveChattingMethod = getLeaveChattingMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.LeaveChattingReq, cyrivo.Knocksession.LeaveChattingRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "LeaveChatting"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.LeaveChattingReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.LeaveChattingRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getLeaveChattingMethod;
  }

  /**
   * Cached descriptor for the call whose wire name is "GetMatchInfo". The getter name doubles the
   * word "Get" because the call name itself starts with it.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.MatchInfoReq,
      cyrivo.Knocksession.MatchInfoRes> getGetMatchInfoMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetMatchInfo",
      requestType = cyrivo.Knocksession.MatchInfoReq.class,
      responseType = cyrivo.Knocksession.MatchInfoRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.MatchInfoReq,
      cyrivo.Knocksession.MatchInfoRes> getGetMatchInfoMethod() {
    // The wire name is "GetMatchInfo", while the message types are MatchInfoReq and MatchInfoRes.
    // Name and types are set separately, so changing one does not change the other.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.MatchInfoReq, cyrivo.Knocksession.MatchInfoRes> getGetMatchInfoMethod;
    if ((getGetMatchInfoMethod = KnockSessionServiceGrpc.getGetMatchInfoMethod) == null) {
      synchronized (KnockSessionServiceGrpc.class) {
        if ((getGetMatchInfoMethod = KnockSessionServiceGrpc.getGetMatchInfoMethod) == null) {
          KnockSessionServiceGrpc.getGetMatchInfoMethod = getGetMatchInfoMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.MatchInfoReq, cyrivo.Knocksession.MatchInfoRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetMatchInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.MatchInfoReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.MatchInfoRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetMatchInfoMethod;
  }

  /**
   * Cached descriptor for SessionUpdate.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionUpdateReq,
      cyrivo.Knocksession.SessionUpdateRes> getSessionUpdateMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SessionUpdate",
      requestType = cyrivo.Knocksession.SessionUpdateReq.class,
      responseType = cyrivo.Knocksession.SessionUpdateRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionUpdateReq,
      cyrivo.Knocksession.SessionUpdateRes> getSessionUpdateMethod() {
    // Same double-checked lazy build, for SessionUpdate.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionUpdateReq, cyrivo.Knocksession.SessionUpdateRes> getSessionUpdateMethod;
    if ((getSessionUpdateMethod = KnockSessionServiceGrpc.getSessionUpdateMethod) == null) {
      synchronized (KnockSessionServiceGrpc.class) {
        if ((getSessionUpdateMethod = KnockSessionServiceGrpc.getSessionUpdateMethod) == null) {
          KnockSessionServiceGrpc.getSessionUpdateMethod = getSessionUpdateMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.SessionUpdateReq, cyrivo.Knocksession.SessionUpdateRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SessionUpdate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionUpdateReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionUpdateRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSessionUpdateMethod;
  }

  /**
   * Cached descriptor for SessionMatch, the seventh and last call in this service.
   */
  private static volatile io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionMatchReq,
      cyrivo.Knocksession.SessionMatchRes> getSessionMatchMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SessionMatch",
      requestType = cyrivo.Knocksession.SessionMatchReq.class,
      responseType = cyrivo.Knocksession.SessionMatchRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionMatchReq,
      cyrivo.Knocksession.SessionMatchRes> getSessionMatchMethod() {
    // Same double-checked lazy build, for SessionMatch.
    io.grpc.MethodDescriptor<cyrivo.Knocksession.SessionMatchReq, cyrivo.Knocksession.SessionMatchRes> getSessionMatchMethod;
    if ((getSessionMatchMethod = KnockSessionServiceGrpc.getSessionMatchMethod) == null) {
      synchronized (KnockSessionServiceGrpc.class) {
        if ((getSessionMatchMethod = KnockSessionServiceGrpc.getSessionMatchMethod) == null) {
          KnockSessionServiceGrpc.getSessionMatchMethod = getSessionMatchMethod =
              io.grpc.MethodDescriptor.<cyrivo.Knocksession.SessionMatchReq, cyrivo.Knocksession.SessionMatchRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SessionMatch"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionMatchReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  cyrivo.Knocksession.SessionMatchRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSessionMatchMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static KnockSessionServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create fresh instances of this exact stub type. Methods such
    // as withDeadline or withOption rebuild the stub with new CallOptions and still return a
    // KnockSessionServiceStub.
    io.grpc.stub.AbstractStub.StubFactory<KnockSessionServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockSessionServiceStub>() {
        @java.lang.Override
        public KnockSessionServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockSessionServiceStub(channel, callOptions);
        }
      };
    // Starts from default CallOptions on the given channel. The stub does not own the channel, so
    // the caller keeps the job of shutting the channel down.
    return KnockSessionServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static KnockSessionServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern, so option-changing methods on the blocking stub return a blocking
    // stub.
    io.grpc.stub.AbstractStub.StubFactory<KnockSessionServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockSessionServiceBlockingStub>() {
        @java.lang.Override
        public KnockSessionServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockSessionServiceBlockingStub(channel, callOptions);
        }
      };
    // Creates the blocking stub with default CallOptions on the caller's channel.
    return KnockSessionServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static KnockSessionServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the future stub.
    io.grpc.stub.AbstractStub.StubFactory<KnockSessionServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockSessionServiceFutureStub>() {
        @java.lang.Override
        public KnockSessionServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockSessionServiceFutureStub(channel, callOptions);
        }
      };
    // Creates the future stub with default CallOptions on the caller's channel.
    return KnockSessionServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server implementations extend this class and override the calls they support. Any call left
   * alone answers with an UNIMPLEMENTED status instead of failing to bind. The request and
   * response types come straight from the matching descriptors.
   */
  public static abstract class KnockSessionServiceImplBase implements io.grpc.BindableService {

    public void buildSession(cyrivo.Knocksession.BuildSessionReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.BuildSessionRes> responseObserver) {
      // The request is ignored. The observer gets an UNIMPLEMENTED error naming this method, and
      // the client sees that status.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getBuildSessionMethod(), responseObserver);
    }

    public void sessionKeepAlive(cyrivo.Knocksession.SessionKeepAliveReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionKeepAliveRes> responseObserver) {
      // Default SessionKeepAlive handler: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSessionKeepAliveMethod(), responseObserver);
    }

    public void sessionDestroy(cyrivo.Knocksession.SessionDestroyReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionDestroyRes> responseObserver) {
      // Default SessionDestroy handler: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSessionDestroyMethod(), responseObserver);
    }

    public void leaveChatting(cyrivo.Knocksession.LeaveChattingReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.LeaveChattingRes> responseObserver) {
      // Default LeaveChatting handler: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLeaveChattingMethod(), responseObserver);
    }

    public void getMatchInfo(cyrivo.Knocksession.MatchInfoReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.MatchInfoRes> responseObserver) {
      // Default GetMatchInfo handler: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetMatchInfoMethod(), responseObserver);
    }

    public void sessionUpdate(cyrivo.Knocksession.SessionUpdateReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionUpdateRes> responseObserver) {
      // Default SessionUpdate handler: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSessionUpdateMethod(), responseObserver);
    }

    public void sessionMatch(cyrivo.Knocksession.SessionMatchReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionMatchRes> responseObserver) {
      // Default SessionMatch handler: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSessionMatchMethod(), responseObserver);
    }

    /**
     * Final, so subclasses cannot change the routing. Each of the seven descriptors is paired with
     * a MethodHandlers that holds this instance and the matching METHODID constant. A wrong id
     * here would send a call to the wrong override and fail on the cast in invoke.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Built against getServiceDescriptor, which lists the same seven methods. The methods added
      // here must match that set for the builder to accept the definition.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getBuildSessionMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.BuildSessionReq,
                cyrivo.Knocksession.BuildSessionRes>(
                  this, METHODID_BUILD_SESSION)))
          .addMethod(
            getSessionKeepAliveMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.SessionKeepAliveReq,
                cyrivo.Knocksession.SessionKeepAliveRes>(
                  this, METHODID_SESSION_KEEP_ALIVE)))
          .addMethod(
            getSessionDestroyMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.SessionDestroyReq,
                cyrivo.Knocksession.SessionDestroyRes>(
                  this, METHODID_SESSION_DESTROY)))
          .addMethod(
            getLeaveChattingMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.LeaveChattingReq,
                cyrivo.Knocksession.LeaveChattingRes>(
                  this, METHODID_LEAVE_CHATTING)))
          .addMethod(
            getGetMatchInfoMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.MatchInfoReq,
                cyrivo.Knocksession.MatchInfoRes>(
                  this, METHODID_GET_MATCH_INFO)))
          .addMethod(
            getSessionUpdateMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.SessionUpdateReq,
                cyrivo.Knocksession.SessionUpdateRes>(
                  this, METHODID_SESSION_UPDATE)))
          .addMethod(
            getSessionMatchMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                cyrivo.Knocksession.SessionMatchReq,
                cyrivo.Knocksession.SessionMatchRes>(
                  this, METHODID_SESSION_MATCH)))
          .build();
    }
  }

  /**
   * Callback-style client: each method returns at once, and the outcome arrives later on the
   * supplied StreamObserver.
   */
  public static final class KnockSessionServiceStub extends io.grpc.stub.AbstractAsyncStub<KnockSessionServiceStub> {
    private KnockSessionServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Keeps the channel and options. getChannel and getCallOptions return them when each call is
      // made.
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when an option-changing method needs a copy with new CallOptions on
     * the same channel.
     */
    @java.lang.Override
    protected KnockSessionServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockSessionServiceStub(channel, callOptions);
    }

    /**
     * Starts the call and returns without waiting. The observer receives one onNext followed by
     * onCompleted, or a single onError if the call fails.
     */
    public void buildSession(cyrivo.Knocksession.BuildSessionReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.BuildSessionRes> responseObserver) {
      // Each invocation opens a new ClientCall using the stub's current options, so a deadline set
      // with withDeadline applies to every call made through that stub copy.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getBuildSessionMethod(), getCallOptions()), request, responseObserver);
    }

    public void sessionKeepAlive(cyrivo.Knocksession.SessionKeepAliveReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionKeepAliveRes> responseObserver) {
      // Same non-blocking pattern for SessionKeepAlive; the response or error reaches the
      // observer.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSessionKeepAliveMethod(), getCallOptions()), request, responseObserver);
    }

    public void sessionDestroy(cyrivo.Knocksession.SessionDestroyReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionDestroyRes> responseObserver) {
      // Same non-blocking pattern for SessionDestroy.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSessionDestroyMethod(), getCallOptions()), request, responseObserver);
    }

    public void leaveChatting(cyrivo.Knocksession.LeaveChattingReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.LeaveChattingRes> responseObserver) {
      // Same non-blocking pattern for LeaveChatting.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLeaveChattingMethod(), getCallOptions()), request, responseObserver);
    }

    public void getMatchInfo(cyrivo.Knocksession.MatchInfoReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.MatchInfoRes> responseObserver) {
      // Same non-blocking pattern for GetMatchInfo.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetMatchInfoMethod(), getCallOptions()), request, responseObserver);
    }

    public void sessionUpdate(cyrivo.Knocksession.SessionUpdateReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionUpdateRes> responseObserver) {
      // Same non-blocking pattern for SessionUpdate.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSessionUpdateMethod(), getCallOptions()), request, responseObserver);
    }

    public void sessionMatch(cyrivo.Knocksession.SessionMatchReq request,
        io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionMatchRes> responseObserver) {
      // Same non-blocking pattern for SessionMatch.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSessionMatchMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client: each method holds the calling thread until the response arrives or the call
   * fails.
   */
  public static final class KnockSessionServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<KnockSessionServiceBlockingStub> {
    private KnockSessionServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Keeps the channel and options for later calls.
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub to return a blocking stub with changed CallOptions.
     */
    @java.lang.Override
    protected KnockSessionServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockSessionServiceBlockingStub(channel, callOptions);
    }

    /**
     * Returns the server's response directly. A failed call, including a deadline running out,
     * surfaces as a StatusRuntimeException instead of a return value.
     */
    public cyrivo.Knocksession.BuildSessionRes buildSession(cyrivo.Knocksession.BuildSessionReq request) {
      // blockingUnaryCall sends the request and waits for the single reply on the caller's thread.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getBuildSessionMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking behaviour for SessionKeepAlive; on failure it throws instead of returning.
     */
    public cyrivo.Knocksession.SessionKeepAliveRes sessionKeepAlive(cyrivo.Knocksession.SessionKeepAliveReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSessionKeepAliveMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking behaviour for SessionDestroy.
     */
    public cyrivo.Knocksession.SessionDestroyRes sessionDestroy(cyrivo.Knocksession.SessionDestroyReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSessionDestroyMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking behaviour for LeaveChatting.
     */
    public cyrivo.Knocksession.LeaveChattingRes leaveChatting(cyrivo.Knocksession.LeaveChattingReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLeaveChattingMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking behaviour for GetMatchInfo.
     */
    public cyrivo.Knocksession.MatchInfoRes getMatchInfo(cyrivo.Knocksession.MatchInfoReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetMatchInfoMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking behaviour for SessionUpdate.
     */
    public cyrivo.Knocksession.SessionUpdateRes sessionUpdate(cyrivo.Knocksession.SessionUpdateReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSessionUpdateMethod(), getCallOptions(), request);
    }

    /**
     * Same blocking behaviour for SessionMatch.
     */
    public cyrivo.Knocksession.SessionMatchRes sessionMatch(cyrivo.Knocksession.SessionMatchReq request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSessionMatchMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future-style client: each method returns a Guava ListenableFuture that completes with the
   * response or fails with the call's error.
   */
  public static final class KnockSessionServiceFutureStub extends io.grpc.stub.AbstractFutureStub<KnockSessionServiceFutureStub> {
    private KnockSessionServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Keeps the channel and options for later calls.
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub to return a future stub with changed CallOptions.
     */
    @java.lang.Override
    protected KnockSessionServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockSessionServiceFutureStub(channel, callOptions);
    }

    /**
     * Returns as soon as the call has started. Cancelling the returned future cancels the
     * underlying call.
     */
    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.BuildSessionRes> buildSession(
        cyrivo.Knocksession.BuildSessionReq request) {
      // futureUnaryCall sends the request on a new ClientCall with the stub's current options and
      // links the call's outcome to the future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getBuildSessionMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.SessionKeepAliveRes> sessionKeepAlive(
        cyrivo.Knocksession.SessionKeepAliveReq request) {
      // Same future pattern for SessionKeepAlive.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSessionKeepAliveMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.SessionDestroyRes> sessionDestroy(
        cyrivo.Knocksession.SessionDestroyReq request) {
      // Same future pattern for SessionDestroy.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSessionDestroyMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.LeaveChattingRes> leaveChatting(
        cyrivo.Knocksession.LeaveChattingReq request) {
      // Same future pattern for LeaveChatting.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLeaveChattingMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.MatchInfoRes> getMatchInfo(
        cyrivo.Knocksession.MatchInfoReq request) {
      // Same future pattern for GetMatchInfo.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetMatchInfoMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.SessionUpdateRes> sessionUpdate(
        cyrivo.Knocksession.SessionUpdateReq request) {
      // Same future pattern for SessionUpdate.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSessionUpdateMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<cyrivo.Knocksession.SessionMatchRes> sessionMatch(
        cyrivo.Knocksession.SessionMatchReq request) {
      // Same future pattern for SessionMatch.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSessionMatchMethod(), getCallOptions()), request);
    }
  }

  /**
   * The ids 0 through 6 identify the seven calls inside MethodHandlers. Each id must be distinct
   * and must match both its pairing in bindService and its case in invoke. For example, id 4 is
   * bound to getGetMatchInfoMethod and dispatched to getMatchInfo.
   */
  private static final int METHODID_BUILD_SESSION = 0;
  private static final int METHODID_SESSION_KEEP_ALIVE = 1;
  private static final int METHODID_SESSION_DESTROY = 2;
  private static final int METHODID_LEAVE_CHATTING = 3;
  private static final int METHODID_GET_MATCH_INFO = 4;
  private static final int METHODID_SESSION_UPDATE = 5;
  private static final int METHODID_SESSION_MATCH = 6;

  /**
   * One handler class serves every call. It implements all four server call shapes, but
   * bindService wraps it only with asyncUnaryCall, so only the unary invoke below handles
   * requests.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The server object whose overridden methods receive the requests; shared by all seven
     * handlers made in one bindService call.
     */
    private final KnockSessionServiceImplBase serviceImpl;
    /**
     * Selects the branch in invoke; fixed when the handler is built.
     */
    private final int methodId;

    /**
     * Package-private constructor, reached from bindService, which passes this and one METHODID
     * constant.
     */
    MethodHandlers(KnockSessionServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary dispatch: switches on the stored id, casts the generic request and observer to the
     * concrete message types, and calls the matching server method. The unchecked casts hold
     * because each handler is registered next to the descriptor for the same id.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_BUILD_SESSION:
          // Id 0 goes to buildSession. The cast to BuildSessionReq matches what the BuildSession
          // descriptor's marshaller parses.
          serviceImpl.buildSession((cyrivo.Knocksession.BuildSessionReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.BuildSessionRes>) responseObserver);
          break;
        case METHODID_SESSION_KEEP_ALIVE:
          serviceImpl.sessionKeepAlive((cyrivo.Knocksession.SessionKeepAliveReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionKeepAliveRes>) responseObserver);
          break;
        case METHODID_SESSION_DESTROY:
          serviceImpl.sessionDestroy((cyrivo.Knocksession.SessionDestroyReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionDestroyRes>) responseObserver);
          break;
        case METHODID_LEAVE_CHATTING:
          serviceImpl.leaveChatting((cyrivo.Knocksession.LeaveChattingReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.LeaveChattingRes>) responseObserver);
          break;
        case METHODID_GET_MATCH_INFO:
          serviceImpl.getMatchInfo((cyrivo.Knocksession.MatchInfoReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.MatchInfoRes>) responseObserver);
          break;
        case METHODID_SESSION_UPDATE:
          serviceImpl.sessionUpdate((cyrivo.Knocksession.SessionUpdateReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionUpdateRes>) responseObserver);
          break;
        case METHODID_SESSION_MATCH:
          serviceImpl.sessionMatch((cyrivo.Knocksession.SessionMatchReq) request,
              (io.grpc.stub.StreamObserver<cyrivo.Knocksession.SessionMatchRes>) responseObserver);
          break;
        default:
          // An id outside 0 through 6 has no branch and throws AssertionError instead of silently
          // dropping the request.
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls. The switch has no cases, so any id
     * reaches the AssertionError.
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
   * Cached service-wide descriptor, published through a volatile field in the same way as the
   * per-method fields.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor on first use and returns the cached instance afterwards.
   * bindService relies on it to validate its method set.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into a local for the unlocked fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Takes the class monitor shared with the method getters. The getters called inside take the
      // same lock again; Java monitors are re-entrant, so this nesting does not deadlock.
      synchronized (KnockSessionServiceGrpc.class) {
        // Reads again under the lock, in case another thread finished building while this one
        // waited.
        result = serviceDescriptor;
        if (result == null) {
          // Adds all seven descriptors, in the same order as the METHODID constants, and stores
          // the result before returning it.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getBuildSessionMethod())
              .addMethod(getSessionKeepAliveMethod())
              .addMethod(getSessionDestroyMethod())
              .addMethod(getLeaveChattingMethod())
              .addMethod(getGetMatchInfoMethod())
              .addMethod(getSessionUpdateMethod())
              .addMethod(getSessionMatchMethod())
              .build();
        }
      }
    }
    // Returns the shared descriptor. Every caller gets the same instance after the first build.
    return result;
  }
}
