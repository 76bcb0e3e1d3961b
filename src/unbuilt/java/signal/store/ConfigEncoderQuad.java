/*
 * Registers four EncodingConfig descriptions for StateMessage with EncoderRegistry, numbered 1 to
 * 4 and all using EncodingPolicy.DEFAULT. The static block runs once, when the class is first
 * initialized, for example on first access to INSTANCE.
 */
package signal.store;

import camera.capture.EncoderRegistry;

import v4.EncodingContext;
import v4.MessageEncoder;

public final class ConfigEncoderQuad implements MessageEncoder {
  public static final ConfigEncoderQuad INSTANCE = new ConfigEncoderQuad();

  static {
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(1, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(2, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(3, EncodingPolicy.DEFAULT)));
    EncoderRegistry.register(EncoderRegistry.describe(StateMessage.class, new EncodingConfig(4, EncodingPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // encode never returns normally: a null value ends in throw null, which raises
    // NullPointerException, and any other value raises ClassCastException.
    if (value == null) {
      EncodingContext encodingContext = (EncodingContext) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
