package com.zenrator.util.database;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import com.zenrator.core.database.repository.MemoryQueueRepository;
import com.zenrator.util.udl.Udl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DatabaseManager.start as the agent calls it when initializing its databases, and the memory queue repository it can create. */
class DatabaseManagerTest {

    @TempDir
    Path dir;

    @Test
    void startReturnsNullWhenTheInternalRepositoryCannotBeCreated() {
        // the configured folder does not exist, so the repository file cannot be written
        File missing = dir.resolve("missing").toFile();
        assertNull(DatabaseManager.start(new File(missing, "database_cfg.xml").getPath(), missing.getPath()));
    }

    @Test
    void memoryQueueWithoutANameTakesNoData() {
        MemoryQueueRepository queue = new MemoryQueueRepository();
        assertFalse(queue.setupRepository(RepositoryConfiguration.createMemoryQueue(null)));
        assertFalse(queue.postData(new Udl("entry")));
    }
}
