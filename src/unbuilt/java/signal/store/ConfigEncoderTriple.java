/*
 * Registers three EncodingConfig descriptions for StateMessage, numbered 1 to 3 with
 * EncodingPolicy.DEFAULT, once at class initialization.
 */
package signal.store;

import camera.capture.EncoderRegistry;

import v4.EncodingContext;
import v4.MessageEncoder;

public final class ConfigEncoderTriple implements MessageEncoder {
  public static final ConfigEncoderTriple INSTANCE = new ConfigEncoderTriple();

  static {
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(1, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(2, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(3, EncodingPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // Every call throws: NullPointerException through throw null for a null value,
    // ClassCastException for any other value.
    if (value == null) {
      EncodingContext encodingContext = (EncodingContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
