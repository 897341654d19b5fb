package com.zenrator.puma.toolconfig.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** removeDir as the tool configuration calls it on an alias's aux file folder. */
class ToolUtilTest {

    @TempDir
    Path dir;

    @Test
    void removeDirLeavesTheFilesOfADirectoryItLinksTo() throws Exception {
        Path tree = Files.createDirectories(dir.resolve("tree"));
        Path other = Files.createDirectories(dir.resolve("other"));
        Path kept = Files.writeString(other.resolve("kept.txt"), "kept");
        // The link points out of the tree. removeDir must delete the link itself, not walk through
        // it.
        Files.createSymbolicLink(tree.resolve("link"), other);

        ToolUtil.removeDir(tree.toFile());
        assertFalse(Files.exists(tree));
        // The file behind the link survives.
        assertTrue(Files.exists(kept));
    }
}
