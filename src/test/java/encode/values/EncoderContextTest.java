/*
 * Feeds values through EncoderContext into a ValueEncoder and reads the resulting map. reset names
 * the next field and sets its alwaysEncode flag, and a second add before the next reset throws
 * EncodingException.
 */
package encode.values;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;

import java.util.Map;

import org.junit.Test;

public class EncoderContextTest {

    private final ValueEncoder encoder = new ValueEncoder();
    private final EncoderContext context = new EncoderContext(encoder);

    @Test
    public void takesOneValuePerFieldUntilReset() throws Exception {
        context.reset(FieldDescriptor.of("name"), false);
        context.add("Curry");
        // The rejected 2 is stored nowhere; the map ends with only the one value added after each
        // reset.
        assertThrows(EncodingException.class, () -> context.add(2));
        context.reset(FieldDescriptor.of("count"), false);
        context.add(2L);
        assertEquals(Map.of("name", "Curry", "count", 2L), encoder.values);
    }

    @Test
    public void defaultValuesAreLeftOutUnlessAlwaysEncoded() throws Exception {
        context.reset(FieldDescriptor.of("empty"), false);
        context.add("");
        context.reset(FieldDescriptor.of("zero"), false);
        context.add(0.0);
        context.reset(FieldDescriptor.of("off"), true);
        context.add(false);
        context.reset(FieldDescriptor.of("bytes"), false);
        context.add(new byte[] {7});
        // Of the four fields, the empty string and 0.0 are dropped; false stays because its reset
        // asked for alwaysEncode, and a one-byte array is not a default.
        assertEquals(2, encoder.values.size());
        assertEquals(false, encoder.values.get("off"));
        assertArrayEquals(new byte[] {7}, (byte[]) encoder.values.get("bytes"));
    }
}
