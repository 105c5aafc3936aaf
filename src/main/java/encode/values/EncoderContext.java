/*
 * Passes one value to a ValueEncoder for the field and alwaysEncode flag given by the last reset
 * call. reset must be called before the first add. Because reset clears the used flag, one
 * instance can be reused for field after field. A second add before the next reset throws
 * EncodingException. Every add overload follows the same steps: check, then forward the value to
 * encoder.add, then return this.
 */
package encode.values;

import java.io.IOException;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

class EncoderContext implements ValueEncoderContext {

    private FieldDescriptor field;
    private final ValueEncoder encoder;
    private boolean valueSet = false;
    private boolean alwaysEncode = false;

    EncoderContext(ValueEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * Must be called before each field; until then, add forwards whatever field was last set, or
     * null.
     */
    void reset(FieldDescriptor field, boolean alwaysEncode) {
        valueSet = false;
        this.field = field;
        this.alwaysEncode = alwaysEncode;
    }

    private void assertUnencoded() {
        if (valueSet) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        // The flag is set before encoder.add runs, so a value whose encoding throws still counts
        // as used until the next reset.
        valueSet = true;
    }

    @Override
    public ValueEncoderContext add(String value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }

    @Override
    public ValueEncoderContext add(boolean value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }

    @Override
    public ValueEncoderContext add(float value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }

    @Override
    public ValueEncoderContext add(double value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }

    @Override
    public ValueEncoderContext add(int value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }

    @Override
    public ValueEncoderContext add(long value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }

    @Override
    public ValueEncoderContext add(byte[] value) throws IOException {
        assertUnencoded();
        encoder.add(field, value, alwaysEncode);
        return this;
    }
}
