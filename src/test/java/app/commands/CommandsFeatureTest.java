package app.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.commands.annotation.Command;
import app.commands.annotation.Required;
import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandsFeatureTest {

    /**
     * Category and name together identify the command; the not-found error joins them category
     * first, as "Test-Wave".
     */
    @Command(value = "Greet", category = "Test")
    public static class GreetCommand extends BaseCommand<String> {
        @Required(isRequired = true)
        public String name;
        @Required
        public int times;
        @Required
        public boolean loud;
        public String note;
    }

    @Test
    public void listsExecutesAndAnnouncesAppCommands() throws Exception {
        try (Inspection inspection = Inspection.connected()) {
            inspection.commands.register(GreetCommand.class, (command, responder) -> {
                // With name Ann and times 2 this gives "hello Ann hello Ann", upper-cased when
                // loud.
                String greeting = ("hello " + command.name + " ").repeat(command.times).trim();
                responder.send(command.loud ? greeting.toUpperCase() : greeting);
            });
            JsonNode added = inspection.event("commands.command-added").get("payload");
            assertEquals("Greet", added.get("name").asText());
            assertEquals("Test", added.get("category").asText());
            assertEquals(3, added.get("arguments").size());

            JsonNode listed = null;
            JsonNode all = inspection.answer("commands.get-available-commands", "{}");
            for (JsonNode command : all.get("data").get("commands")) {
                if (command.get("name").asText().equals("Greet")) {
                    listed = command;
                }
            }
            assertNotNull(all.toString(), listed);
            assertEquals("Test", listed.get("category").asText());
            JsonNode arguments = listed.get("arguments");
            // Expects field declaration order and the Java types mapped to string, number and
            // boolean; reordering the fields changes this string.
            assertEquals("[{\"name\":\"name\",\"type\":\"string\",\"isRequired\":true},"
                    + "{\"name\":\"times\",\"type\":\"number\",\"isRequired\":false},"
                    + "{\"name\":\"loud\",\"type\":\"boolean\",\"isRequired\":false}]", arguments.toString());

            // Arguments are converted into the command; unknown ones are ignored.
            JsonNode ran = inspection.answer("commands.execute", "{\"category\":\"Test\",\"name\":\"Greet\","
                    + "\"arguments\":{\"name\":\"Ann\",\"times\":2,\"loud\":true,\"extra\":1}}");
            assertTrue(ran.toString(), ran.get("success").asBoolean());
            assertEquals("HELLO ANN HELLO ANN", ran.get("data").get("response").asText());

            JsonNode unknown = inspection.answer("commands.execute",
                    "{\"category\":\"Test\",\"name\":\"Wave\",\"arguments\":{}}");
            assertFalse(unknown.get("success").asBoolean());
            assertEquals("Command 'Test-Wave' is not found", unknown.get("error").asText());

            JsonNode badArgument = inspection.answer("commands.execute",
                    "{\"category\":\"Test\",\"name\":\"Greet\",\"arguments\":{\"times\":\"twice\"}}");
            assertFalse(badArgument.get("success").asBoolean());
            // Checks only that the rejected value appears in the message, leaving the wording
            // free.
            assertTrue(badArgument.get("error").asText(), badArgument.get("error").asText().contains("twice"));
        }
    }
}
