/*
 * Defines the client and server bindings for a two-RPC service. In Download, one DownloadReq
 * yields a stream of DownloadRes messages. In Upload, the client streams UploadReq messages and
 * receives one UploadRes. Method descriptors and the service descriptor are built lazily and
 * cached in volatile static fields, so all stubs and the server binding share the same instances.
 * Clients obtain an async, blocking or future stub from a Channel, while servers extend
 * KnockMediaServiceImplBase, whose bindService routes incoming calls through MethodHandlers by
 * integer method id to the overridden download or upload.
 */
package solvavel;

@io.grpc.stub.annotations.GrpcGenerated
public final class KnockMediaServiceGrpc {

  /**
   * The private constructor keeps the class a holder of static descriptors, stub factories and
   * nested types, never instantiated.
   */
  private KnockMediaServiceGrpc() {}

  /**
   * Full method names are built from this value, for example
   * "solvavel.KnockMediaService/Download", so it must match the proto package and service
   * name the peer uses.
   */
  public static final String SERVICE_NAME = "solvavel.KnockMediaService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<solvavel.Knockmedia.DownloadReq,
      solvavel.Knockmedia.DownloadRes> getDownloadMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Download",
      requestType = solvavel.Knockmedia.DownloadReq.class,
      responseType = solvavel.Knockmedia.DownloadRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<solvavel.Knockmedia.DownloadReq,
      solvavel.Knockmedia.DownloadRes> getDownloadMethod() {
    // Copies the volatile field into a local so the fast path costs one volatile read. The second
    // null check inside the lock stops two threads that both saw null from building two separate
    // descriptors.
    io.grpc.MethodDescriptor<solvavel.Knockmedia.DownloadReq, solvavel.Knockmedia.DownloadRes> getDownloadMethod;
    if ((getDownloadMethod = KnockMediaServiceGrpc.getDownloadMethod) == null) {
      synchronized (KnockMediaServiceGrpc.class) {
        if ((getDownloadMethod = KnockMediaServiceGrpc.getDownloadMethod) == null) {
          // The field is written only after build() returns a complete descriptor, and the
          // volatile write publishes it to threads on the unlocked path. Each marshaller uses the
          // lite protobuf runtime with the message's default instance as the parsing prototype.
          KnockMediaServiceGrpc.getDownloadMethod = getDownloadMethod =
              io.grpc.MethodDescriptor.<solvavel.Knockmedia.DownloadReq, solvavel.Knockmedia.DownloadRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Download"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  solvavel.Knockmedia.DownloadReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  solvavel.Knockmedia.DownloadRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getDownloadMethod;
  }

  private static volatile io.grpc.MethodDescriptor<solvavel.Knockmedia.UploadReq,
      solvavel.Knockmedia.UploadRes> getUploadMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Upload",
      requestType = solvavel.Knockmedia.UploadReq.class,
      responseType = solvavel.Knockmedia.UploadRes.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<solvavel.Knockmedia.UploadReq,
      solvavel.Knockmedia.UploadRes> getUploadMethod() {
    // Uses the same double-checked lazy build as getDownloadMethod, but typed CLIENT_STREAMING, so
    // the client sends any number of UploadReq messages and the server answers with a single
    // UploadRes.
    io.grpc.MethodDescriptor<solvavel.Knockmedia.UploadReq, solvavel.Knockmedia.UploadRes> getUploadMethod;
    if ((getUploadMethod = KnockMediaServiceGrpc.getUploadMethod) == null) {
      synchronized (KnockMediaServiceGrpc.class) {
        if ((getUploadMethod = KnockMediaServiceGrpc.getUploadMethod) == null) {
          KnockMediaServiceGrpc.getUploadMethod = getUploadMethod =
              io.grpc.MethodDescriptor.<solvavel.Knockmedia.UploadReq, solvavel.Knockmedia.UploadRes>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Upload"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  solvavel.Knockmedia.UploadReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  solvavel.Knockmedia.UploadRes.getDefaultInstance()))
              .build();
        }
      }
    }
    return getUploadMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static KnockMediaServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory gives AbstractStub.newStub a way to reach the private constructor,
    // pairing the channel with default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<KnockMediaServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockMediaServiceStub>() {
        @java.lang.Override
        public KnockMediaServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockMediaServiceStub(channel, callOptions);
        }
      };
    return KnockMediaServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static KnockMediaServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub built here exposes only download, as its class below shows, so Upload must
    // go through the async stub.
    io.grpc.stub.AbstractStub.StubFactory<KnockMediaServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockMediaServiceBlockingStub>() {
        @java.lang.Override
        public KnockMediaServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockMediaServiceBlockingStub(channel, callOptions);
        }
      };
    return KnockMediaServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static KnockMediaServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The future stub built here declares no RPC methods, since neither Download nor Upload is a
    // unary call.
    io.grpc.stub.AbstractStub.StubFactory<KnockMediaServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<KnockMediaServiceFutureStub>() {
        @java.lang.Override
        public KnockMediaServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new KnockMediaServiceFutureStub(channel, callOptions);
        }
      };
    return KnockMediaServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Base class for the server implementation of the service KnockMediaService.
   */
  public static abstract class KnockMediaServiceImplBase
      implements io.grpc.BindableService {

    /**
     * By default this answers with an UNIMPLEMENTED status. Overrides should send each DownloadRes
     * through responseObserver.onNext and then finish with onCompleted or onError.
     */
    public void download(solvavel.Knockmedia.DownloadReq request,
        io.grpc.stub.StreamObserver<solvavel.Knockmedia.DownloadRes> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDownloadMethod(), responseObserver);
    }

    /**
     * Overrides return an observer that receives each incoming UploadReq and, once the client
     * completes, sends one UploadRes. The default returns an observer for a call already failed
     * with UNIMPLEMENTED.
     */
    public io.grpc.stub.StreamObserver<solvavel.Knockmedia.UploadReq> upload(
        io.grpc.stub.StreamObserver<solvavel.Knockmedia.UploadRes> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getUploadMethod(), responseObserver);
    }

    /**
     * Marked final so every subclass gets the same wiring. Each method descriptor is paired with
     * the ServerCalls adapter for its streaming type and a MethodHandlers keyed by that method's
     * id. ServerServiceDefinition checks the added methods against the service descriptor's method
     * list when building.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getUploadMethod(),
            io.grpc.stub.ServerCalls.asyncClientStreamingCall(
              new MethodHandlers<
                solvavel.Knockmedia.UploadReq,
                solvavel.Knockmedia.UploadRes>(
                  this, METHODID_UPLOAD)))
          .addMethod(
            getDownloadMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                solvavel.Knockmedia.DownloadReq,
                solvavel.Knockmedia.DownloadRes>(
                  this, METHODID_DOWNLOAD)))
          .build();
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service KnockMediaService.
   */
  public static final class KnockMediaServiceStub
      extends io.grpc.stub.AbstractAsyncStub<KnockMediaServiceStub> {
    /**
     * The constructor is private, so instances come only from newStub or from build.
     */
    private KnockMediaServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when methods such as withDeadline or withInterceptors return a copy
     * carrying changed CallOptions.
     */
    @java.lang.Override
    protected KnockMediaServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockMediaServiceStub(channel, callOptions);
    }

    public void download(solvavel.Knockmedia.DownloadReq request,
        io.grpc.stub.StreamObserver<solvavel.Knockmedia.DownloadRes> responseObserver) {
      // Opens a new ClientCall on each invocation with this stub's CallOptions. Responses arrive
      // asynchronously on responseObserver, one onNext per DownloadRes, ending in onCompleted or
      // onError.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getDownloadMethod(), getCallOptions()), request, responseObserver);
    }

    public io.grpc.stub.StreamObserver<solvavel.Knockmedia.UploadReq> upload(
        io.grpc.stub.StreamObserver<solvavel.Knockmedia.UploadRes> responseObserver) {
      // Returns the observer the caller writes UploadReq messages into. The caller must call
      // onCompleted on it before the server's single UploadRes reaches responseObserver.
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getUploadMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service KnockMediaService.
   */
  public static final class KnockMediaServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<KnockMediaServiceBlockingStub> {
    private KnockMediaServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected KnockMediaServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockMediaServiceBlockingStub(channel, callOptions);
    }

    public java.util.Iterator<solvavel.Knockmedia.DownloadRes> download(
        solvavel.Knockmedia.DownloadReq request) {
      // The returned iterator blocks in hasNext and next until the next DownloadRes arrives or the
      // stream ends. A failed call surfaces as a StatusRuntimeException thrown from the iterator.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getDownloadMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service KnockMediaService.
   */
  public static final class KnockMediaServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<KnockMediaServiceFutureStub> {
    private KnockMediaServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected KnockMediaServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new KnockMediaServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * MethodHandlers switches on these ids to choose the service method. They only need to be
   * distinct, and bindService passes the matching id for each descriptor.
   */
  private static final int METHODID_DOWNLOAD = 0;
  private static final int METHODID_UPLOAD = 1;

  /**
   * Implements all four ServerCalls handler interfaces so one class can back any streaming type.
   * Which invoke overload runs depends on the adapter chosen in bindService.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The handler keeps a reference to the bound implementation and dispatches every call to it.
     */
    private final KnockMediaServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(KnockMediaServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Unary and server-streaming adapters reach this overload, so Download is the only id
      // handled here, and any other id throws AssertionError.
      switch (methodId) {
        case METHODID_DOWNLOAD:
          serviceImpl.download((solvavel.Knockmedia.DownloadReq) request,
              (io.grpc.stub.StreamObserver<solvavel.Knockmedia.DownloadRes>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Client- and bidi-streaming adapters reach this overload. For Upload it returns the
      // implementation's request observer, cast to the generic Req type, and any other id throws
      // AssertionError.
      switch (methodId) {
        case METHODID_UPLOAD:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.upload(
              (io.grpc.stub.StreamObserver<solvavel.Knockmedia.UploadRes>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Caches a descriptor naming the service and both of its methods, built once in the same way as
   * the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Reads the volatile field once into result so the common path avoids the lock, then re-checks
    // under the lock before building.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (KnockMediaServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists Upload and Download by calling their getters, so the descriptor holds the same
          // cached method instances that bindService adds.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getUploadMethod())
              .addMethod(getDownloadMethod())
              .build();
        }
      }
    }
    return result;
  }
}
