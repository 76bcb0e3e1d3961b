/*
 * Registers twelve EncodingConfig descriptions for StateMessage with EncoderRegistry, numbered 1
 * through 12 and all with EncodingPolicy.DEFAULT. Registration happens once, in the static block,
 * when the class is first initialized, for instance on the first access to INSTANCE. Each number
 * gets its own describe and register call, in ascending order.
 */
package signal.store;

import camera.capture.EncoderRegistry;

import v4.EncodingContext;
import v4.MessageEncoder;

public final class TraceEncoderDuodecuple implements MessageEncoder {
  public static final TraceEncoderDuodecuple INSTANCE = new TraceEncoderDuodecuple();

  static {
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(1, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(2, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(3, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(4, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(5, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(6, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(7, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(8, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(9, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(10, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(11, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(12, EncodingPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // encode does not complete for any input: a null value runs throw null, which raises
    // NullPointerException, and any non-null value raises ClassCastException.
    if (value == null) {
      EncodingContext encodingContext = (EncodingContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
