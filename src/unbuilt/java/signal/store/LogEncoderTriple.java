/*
 * Registers EncodingConfig numbers 1 to 3 for StateMessage, each with EncodingPolicy.DEFAULT, when
 * the class is first initialized.
 */
package signal.store;

import camera.capture.EncoderRegistry;

import v4.EncodingContext;
import v4.MessageEncoder;

public final class LogEncoderTriple implements MessageEncoder {
  public static final LogEncoderTriple INSTANCE = new LogEncoderTriple();

  static {
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(1, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(2, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(3, EncodingPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // Throws for every input: NullPointerException via throw null when value is null,
    // ClassCastException otherwise.
    if (value == null) {
      EncodingContext encodingContext = (EncodingContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
