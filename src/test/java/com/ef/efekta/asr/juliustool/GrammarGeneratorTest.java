/*
 * Tests that GrammarGenerator.main turns a phrase list in input.txt and a pronunciation dictionary
 * in cmu07a.dic into test.voca and test.grammar files. Each test points user.dir at a fresh
 * temporary directory, writes its inputs there, runs main and reads the outputs back, then
 * restores the old user.dir.
 */
package com.ef.efekta.asr.juliustool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrammarGeneratorTest {

    /**
     * Expected opening of every test.voca: the begin and end silence categories, each entry
     * followed by a blank line.
     */
    private static final List<String> SILENCE = List.of("% NS_B", "<s>        sil", "", "% NS_E", "</s>       sil", "");

    @TempDir
    Path dir;

    private String userDir;

    @BeforeEach
    void pointUserDir() {
        // Saved so restoreUserDir can put it back, which keeps the temporary path from leaking
        // into later tests in the same JVM.
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
    }

    @AfterEach
    void restoreUserDir() {
        System.setProperty("user.dir", userDir);
    }

    private void write(String name, String... lines) throws IOException {
        // With no lines this still creates an empty file, which the empty-input test relies on.
        Files.write(dir.resolve(name), List.of(lines));
    }

    private List<String> read(String name) throws IOException {
        return Files.readAllLines(dir.resolve(name));
    }

    @Test
    void writesVocaAndGrammar() throws IOException {
        write("input.txt", "[{\"category\": \"0\", \"inputString\": \"hello\"},",
                "{\"category\": \"1\", \"inputString\": \"hello world\"},",
                "{\"category\": \"0\", \"inputString\": \"hello\"}]");
        write("cmu07a.dic", "world W ER L D", "hello HH AH L OW", "hello HH EH L OW");

        GrammarGenerator.main(new String[0]);

        // Each distinct word appears once, in input order (hello before world even though the
        // dictionary lists world first). Only the first "hello" pronunciation is kept, in
        // lowercase, while the grammar keeps the repeated phrase.
        List<String> voca = new ArrayList<>(SILENCE);
        voca.addAll(List.of("% hello", "hello     hh ah l ow", "", "% world", "world     w er l d", ""));
        assertEquals(voca, read("test.voca"));
        assertEquals(List.of("S : NS_B PHRASE NS_E", "PHRASE:hello", "PHRASE:hello world", "PHRASE:hello"),
                read("test.grammar"));
    }

    @Test
    void doubledSpacesSplitAndMissingWordStillWritesGrammar() throws IOException {
        // The doubled space still yields only the words hello and world, and the grammar keeps the
        // phrase text unchanged. "Hello" matches no dictionary entry because the lookup is
        // case-sensitive, so it gets only a header line.
        write("input.txt", "[{\"category\": \"1\", \"inputString\": \"hello  world\"},",
                "{\"category\": \"0\", \"inputString\": \"Hello\"}]");
        write("cmu07a.dic", "world W ER L D", "hello HH AH L OW");

        GrammarGenerator.main(new String[0]);

        List<String> voca = new ArrayList<>(SILENCE);
        voca.addAll(List.of("% hello", "hello     hh ah l ow", "", "% world", "world     w er l d", "", "% Hello"));
        assertEquals(voca, read("test.voca"));
        assertEquals(List.of("S : NS_B PHRASE NS_E", "PHRASE:hello  world", "PHRASE:Hello"), read("test.grammar"));
    }

    @Test
    void emptyInputWritesOnlySilenceAndStartRule() throws IOException {
        write("input.txt");
        write("cmu07a.dic", "hello HH AH L OW");

        GrammarGenerator.main(new String[0]);

        assertEquals(SILENCE, read("test.voca"));
        assertEquals(List.of("S : NS_B PHRASE NS_E"), read("test.grammar"));
    }

    @Test
    void missingInputOrDictionaryWritesNothing() throws IOException {
        // The first run has no input.txt and the second has no dictionary, and neither run may
        // produce any output file.
        write("cmu07a.dic", "hello HH AH L OW");
        GrammarGenerator.main(new String[0]);

        Files.delete(dir.resolve("cmu07a.dic"));
        write("input.txt", "[{\"category\": \"0\", \"inputString\": \"hello\"}]");
        GrammarGenerator.main(new String[0]);

        assertFalse(Files.exists(dir.resolve("test.voca")));
        assertFalse(Files.exists(dir.resolve("test.grammar")));
    }
}
