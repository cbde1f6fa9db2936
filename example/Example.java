/*
 * Builds a listened string value, changes it twice so the listener prints "1 -> 20" and then "20
 * -> 300", then reads it as an integer.
 */
import org.fenvalio.Converters;
import org.fenvalio.GenericValue;
import org.fenvalio.Value;
import org.fenvalio.Values;

public class Example {
    public static void main(String[] args) {
        Value<String> text = new GenericValue<String>("1");
        text.addValueListener(event -> System.out.println(event.oldContent() + " -> " + event.newContent()));
        text.set("20");
        text.set("300");
        Value<Integer> number = Values.convert(text, Converters.biDiConverterStringInteger());
        // Prints 301, because the converted view reads the current text "300".
        System.out.println("as integer + 1: " + (number.get() + 1));
    }
}
