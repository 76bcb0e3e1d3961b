/*
 * Registers six EncodingConfig descriptions for StateMessage, numbered 1 through 6 in order and
 * all with EncodingPolicy.DEFAULT. The static block runs once at class initialization, for example
 * on the first read of INSTANCE.
 */
package signal.store;

import camera.capture.EncoderRegistry;

import v4.EncodingContext;
import v4.MessageEncoder;

public final class LogEncoderSextuple implements MessageEncoder {
  public static final LogEncoderSextuple INSTANCE = new LogEncoderSextuple();

  static {
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(1, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(2, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(3, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(4, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(5, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(6, EncodingPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // encode always ends in an exception: a null value reaches throw null, a NullPointerException,
    // and a non-null value gets ClassCastException.
    if (value == null) {
      EncodingContext encodingContext = (EncodingContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
