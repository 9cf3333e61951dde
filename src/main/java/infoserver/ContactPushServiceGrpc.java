/*
 * Builds the gRPC client and server bindings for a service with one unary call, UpdateMoments,
 * whose messages are marshalled with protobuf-lite. The method descriptor and the service
 * descriptor are each built lazily under a lock on this class and cached in volatile fields. The
 * three client stub kinds (callback, blocking and ListenableFuture) send every call over a Channel
 * through the same cached descriptor. On the server side, a subclass of ContactPushServiceImplBase
 * overrides updateMoments, and bindService routes incoming calls to it through MethodHandlers,
 * keyed by a method id.
 */
package infoserver;

import io.grpc.stub.annotations.GrpcGenerated;

@GrpcGenerated
public final class ContactPushServiceGrpc {

  private ContactPushServiceGrpc() {}

  /**
   * The full method name built from this is "infoserver.ContactPushService/UpdateMoments".
   * getUpdateMomentsMethod repeats the service name as a separate literal, so the two must be
   * renamed together.
   */
  public static final String SERVICE_NAME = "infoserver.ContactPushService";

  /**
   * Stays null until the first call to getUpdateMomentsMethod; volatile, so a descriptor stored by
   * one thread is fully visible to the others.
   */
  private static volatile io.grpc.MethodDescriptor<Publiccontact.ReqUpdateMoments,
      Publiccontact.ResUpdateMoments> getUpdateMomentsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UpdateMoments",
      requestType = Publiccontact.ReqUpdateMoments.class,
      responseType = Publiccontact.ResUpdateMoments.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Publiccontact.ReqUpdateMoments,
      Publiccontact.ResUpdateMoments> getUpdateMomentsMethod() {
    // A local copy lets the fast path read the volatile field only once.
    io.grpc.MethodDescriptor<Publiccontact.ReqUpdateMoments, Publiccontact.ResUpdateMoments> getUpdateMomentsMethod;
    if ((getUpdateMomentsMethod = ContactPushServiceGrpc.getUpdateMomentsMethod) == null) {
      synchronized (ContactPushServiceGrpc.class) {
        // The second check inside the lock stops two threads that both saw null from building two
        // different descriptors.
        if ((getUpdateMomentsMethod = ContactPushServiceGrpc.getUpdateMomentsMethod) == null) {
          // The field and the local are assigned together, and only after build() has returned, so
          // no other thread can see a half-built descriptor.
          ContactPushServiceGrpc.getUpdateMomentsMethod = getUpdateMomentsMethod =
              io.grpc.MethodDescriptor.<Publiccontact.ReqUpdateMoments, Publiccontact.ResUpdateMoments>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                  "infoserver.ContactPushService", "UpdateMoments"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Publiccontact.ReqUpdateMoments.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Publiccontact.ResUpdateMoments.getDefaultInstance()))
              .build();
        }
      }
    }
    return getUpdateMomentsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ContactPushServiceStub newStub(io.grpc.Channel channel) {
    // Stub construction goes through this factory, which AbstractStub.newStub calls with the
    // channel and default call options; the other two newXxxStub methods follow the same pattern.
    io.grpc.stub.AbstractStub.StubFactory<ContactPushServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ContactPushServiceStub>() {
        @java.lang.Override
        public ContactPushServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ContactPushServiceStub(channel, callOptions);
        }
      };
    return ContactPushServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ContactPushServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ContactPushServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ContactPushServiceBlockingStub>() {
        @java.lang.Override
        public ContactPushServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ContactPushServiceBlockingStub(channel, callOptions);
        }
      };
    return ContactPushServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ContactPushServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<ContactPushServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ContactPushServiceFutureStub>() {
        @java.lang.Override
        public ContactPushServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ContactPushServiceFutureStub(channel, callOptions);
        }
      };
    return ContactPushServiceFutureStub.newStub(factory, channel);
  }

  /**
   * When updateMoments is not overridden, callers get an UNIMPLEMENTED status from
   * asyncUnimplementedUnaryCall.
   */
  public static abstract class ContactPushServiceImplBase implements io.grpc.BindableService {

    public void updateMoments(Publiccontact.ReqUpdateMoments request,
        io.grpc.stub.StreamObserver<Publiccontact.ResUpdateMoments> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateMomentsMethod(), responseObserver);
    }

    /**
     * This method is final, so subclasses cannot change the wiring. It registers the single method
     * under getServiceDescriptor and pairs it with a MethodHandlers that carries
     * METHODID_UPDATE_MOMENTS, so each request reaches this.updateMoments.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getUpdateMomentsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Publiccontact.ReqUpdateMoments,
                Publiccontact.ResUpdateMoments>(
                  this, METHODID_UPDATE_MOMENTS)))
          .build();
    }
  }

  /**
   * Stubs are immutable. The with* methods of AbstractStub call build to make a copy that has new
   * call options.
   */
  public static final class ContactPushServiceStub extends io.grpc.stub.AbstractAsyncStub<ContactPushServiceStub> {
    private ContactPushServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ContactPushServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ContactPushServiceStub(channel, callOptions);
    }

    /**
     * Returns right away; the response or the error is delivered later to responseObserver.
     */
    public void updateMoments(Publiccontact.ReqUpdateMoments request,
        io.grpc.stub.StreamObserver<Publiccontact.ResUpdateMoments> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateMomentsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  public static final class ContactPushServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<ContactPushServiceBlockingStub> {
    private ContactPushServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ContactPushServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ContactPushServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the response arrives; a failed call is thrown as a
     * StatusRuntimeException.
     */
    public Publiccontact.ResUpdateMoments updateMoments(Publiccontact.ReqUpdateMoments request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateMomentsMethod(), getCallOptions(), request);
    }
  }

  public static final class ContactPushServiceFutureStub extends io.grpc.stub.AbstractFutureStub<ContactPushServiceFutureStub> {
    private ContactPushServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected ContactPushServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ContactPushServiceFutureStub(channel, callOptions);
    }

    /**
     * The returned future completes with the response, or fails with the call's status.
     */
    public com.google.common.util.concurrent.ListenableFuture<Publiccontact.ResUpdateMoments> updateMoments(
        Publiccontact.ReqUpdateMoments request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateMomentsMethod(), getCallOptions()), request);
    }
  }

  /**
   * This is the only id; the switch statements in MethodHandlers must have a case for every id
   * that bindService passes.
   */
  private static final int METHODID_UPDATE_MOMENTS = 0;

  /**
   * Implements all four handler shapes so that one class can serve any method kind; bindService
   * uses only the unary one.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final ContactPushServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(ContactPushServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because this id is bound only together with the UpdateMoments
      // descriptor, whose request and response types match.
      switch (methodId) {
        case METHODID_UPDATE_MOMENTS:
          serviceImpl.updateMoments((Publiccontact.ReqUpdateMoments) request,
              (io.grpc.stub.StreamObserver<Publiccontact.ResUpdateMoments>) responseObserver);
          break;
        // Only reached if bindService is given an id that has no case here.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // This service has no streaming methods, so every id ends in the AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked lazy build as getUpdateMomentsMethod and registers that cached
   * descriptor, so the client and the server share one instance.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ContactPushServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getUpdateMomentsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
