/*
 * On first initialization, registers EncodingConfig numbers 1, 2 and 3 with EncodingPolicy.DEFAULT
 * for StateMessage in EncoderRegistry.
 */
package signal.store;

import camera.capture.EncoderRegistry;

import v4.EncodingContext;
import v4.MessageEncoder;

public final class MetricEncoderTriple implements MessageEncoder {
  public static final MetricEncoderTriple INSTANCE = new MetricEncoderTriple();

  static {
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(1, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(2, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(3, EncodingPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // No input completes: null reaches throw null, a NullPointerException, and anything else
    // throws ClassCastException.
    if (value == null) {
      EncodingContext encodingContext = (EncodingContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
