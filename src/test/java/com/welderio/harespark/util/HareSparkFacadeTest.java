/*
 * Checks HareSparkFacade's table and file operations against the shared cluster, mostly by reading
 * back the files they leave in HDFS. Each test uses its own table name, since tables outlive a
 * test within the class. tableWithData sets up the common case: a table with name and age columns
 * and one semicolon-separated file uploaded into it.
 */
package com.welderio.harespark.util;

import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.file.JsonDataFormat;

import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HareSparkFacadeTest extends ClusterTestBase {

    private static final List<String> NAMES = Arrays.asList("name", "age");
    private static final List<String> TYPES = Arrays.asList("string", "int");

    //a table with one uploaded file, people.csv, written from the given source lines
    private static void tableWithData(String table, String... sourceLines) throws Exception {
        // The upload reads ; as the separator, drops the header line because of true, and under
        // normal mode refuses a file that is already in the table.
        facade.createTable(table, NAMES, TYPES);
        writeLines("/in/" + table + "/people.csv", sourceLines);
        facade.uploadDataFile("/in/" + table + "/people.csv", "/in/" + table + "/status", ";", table, true, "normal");
    }

    @Test
    public void createTableWritesSchemaFileAndDataFolder() throws Exception {
        assertTrue(facade.createTable("created", NAMES, TYPES));
        String hdfs = fs.getUri().toString();
        // The schema file holds five lines: the table name, the column names and then the types
        // each with a trailing comma, and the URIs of the schema file and the data folder.
        assertEquals(Arrays.asList("created", "name,age,", "string,int,", hdfs + META_ROOT + "created", hdfs + DATA_ROOT + "created"),
                readLines(META_ROOT + "created"));
        assertTrue(fs.getFileStatus(new Path(DATA_ROOT + "created")).isDirectory());
    }

    @Test
    public void alterTableRewritesColumns() throws Exception {
        facade.createTable("altered", NAMES, TYPES);
        assertTrue(facade.alterTable("altered", Arrays.asList("name", "age", "city"), Arrays.asList("string", "int", "string")));
        List<String> schema = readLines(META_ROOT + "altered");
        // Only the name and type lines change; index 4 still points at the same data folder.
        assertEquals(Arrays.asList("name,age,city,", "string,int,string,"), schema.subList(1, 3));
        assertEquals(fs.getUri() + DATA_ROOT + "altered", schema.get(4));
    }

    @Test
    public void dropTableRemovesSchemaAndData() throws Exception {
        facade.createTable("dropped", NAMES, TYPES);
        assertTrue(facade.dropTable("dropped"));
        assertFalse(fs.exists(new Path(META_ROOT + "dropped")));
        assertFalse(fs.exists(new Path(DATA_ROOT + "dropped")));
    }

    @Test
    public void isExistsTellsKnownFromUnknownTables() {
        facade.createTable("existing", NAMES, TYPES);
        assertTrue(facade.isExists("existing"));
        assertFalse(facade.isExists("unknown"));
    }

    @Test
    public void describeTableReadsSchemaFile() {
        facade.createTable("described", NAMES, TYPES);
        TableInfo tableInfo = facade.describeTable("described");
        assertEquals("described", tableInfo.getTableName());
        assertEquals("age", tableInfo.getColumns().get(1).getColumnName());
        assertEquals("int", tableInfo.getColumns().get(1).getDataType());
        assertEquals(fs.getUri() + META_ROOT + "described", tableInfo.getSchemaPath());
        assertEquals(fs.getUri() + DATA_ROOT + "described", tableInfo.getDataPath());
    }

    @Test
    public void uploadDataFileWritesQuotedCsv() throws Exception {
        tableWithData("uploaded", "name;age", "ann;30", "bob;25");
        // Each source field becomes a quoted CSV field: ann;30 turns into "ann","30", and the
        // header line name;age is left out.
        assertEquals(Arrays.asList("\"ann\",\"30\"", "\"bob\",\"25\""), readLines(DATA_ROOT + "uploaded/people.csv"));
        // The status file's third line holds the data status.
        assertEquals("success", readLines("/in/uploaded/status").get(2));
        writeLines("/in/uploaded/piped.csv", "cid|41");
        // With false and no header line, the single row is kept; the file lands next to people.csv
        // under its own name.
        facade.uploadDataFile("/in/uploaded/piped.csv", "/in/uploaded/status", "|", "uploaded", false, "normal");
        assertEquals(Arrays.asList("\"cid\",\"41\""), readLines(DATA_ROOT + "uploaded/piped.csv"));
    }

    @Test
    public void uploadFileStatusShowsStatusFile() throws Exception {
        tableWithData("statused", "name;age", "ann;30");
        List<String> status = readLines("/in/statused/status");
        // The first two status lines are the start and finish times, and an upload with no
        // exception shows the text null.
        assertEquals("startTime=" + status.get(0) + ", finishTime=" + status.get(1) + ", dataStatus=success, exception=null",
                facade.uploadFileStatus("/in/statused/status"));
    }

    @Test
    public void previewDataShowsHeaderAndFirstPage() throws Exception {
        tableWithData("previewed", "name;age", "ann;30", "bob;25", "cid;41");
        // Page 1 of size 2 gives the column names as a header, then the first two rows with their
        // quotes gone, so cid,41 is not shown.
        assertEquals(Arrays.asList("name,age", "ann,30", "bob,25"), facade.previewData("previewed", 1, 2));
    }

    @Test
    public void deleteDataFileRemovesFile() throws Exception {
        tableWithData("deleted", "name;age", "ann;30");
        assertTrue(facade.deleteDataFile("deleted", "people.csv"));
        assertFalse(fs.exists(new Path(DATA_ROOT + "deleted/people.csv")));
    }

    @Test
    public void jsonDataFormatWritesJsonLines() throws Exception {
        facade.createTable("json", NAMES, TYPES);
        writeLines("/in/json/people.txt", "ann|30", "bob|25");
        // Used directly rather than through the facade: each source line becomes a JSON object
        // keyed by column name, with every value a string, written under the same file name in the
        // table's data folder.
        JsonDataFormat jsonDataFormat = new JsonDataFormat(fs.getConf());
        assertTrue(jsonDataFormat.convertAndWriter("/in/json/people.txt", "|", facade.describeTable("json")));
        assertEquals(Arrays.asList("{\"name\":\"ann\",\"age\":\"30\"}", "{\"name\":\"bob\",\"age\":\"25\"}"),
                readLines(DATA_ROOT + "json/people.txt"));
        try {
            // Converting the same file twice throws, because the target file now exists.
            jsonDataFormat.convertAndWriter("/in/json/people.txt", "|", facade.describeTable("json"));
            fail("a file that is there is written again");
        } catch (RuntimeException e) {
            assertEquals("file is exists", e.getMessage());
        }
    }

    @Test
    public void tableErrors() {
        facade.createTable("twice", NAMES, TYPES);
        try {
            facade.createTable("twice", NAMES, TYPES);
            fail("a table that exists is created again");
        } catch (RuntimeException e) {
            // Checked with contains rather than equals, since the message may carry more than this
            // text.
            assertTrue(e.getMessage().contains("table is exists"));
        }
        try {
            facade.alterTable("missing", NAMES, TYPES);
            fail("an unknown table is altered");
        } catch (RuntimeException e) {
            assertEquals("table is not found", e.getMessage());
        }
        try {
            facade.dropTable("missing");
            fail("an unknown table is dropped");
        } catch (RuntimeException e) {
            assertEquals("table is not found", e.getMessage());
        }
    }

    @Test
    public void uploadOfFileThatIsThere() throws Exception {
        tableWithData("again", "name;age", "ann;30");
        // Same file name, new content: a normal upload must now fail and record error and its
        // reason on the status file's third and fourth lines.
        writeLines("/in/again/people.csv", "name;age", "bob;25");
        try {
            facade.uploadDataFile("/in/again/people.csv", "/in/again/status", ";", "again", true, "normal");
            fail("a file that is there is uploaded again");
        } catch (RuntimeException e) {
            List<String> status = readLines("/in/again/status");
            assertEquals("error", status.get(2));
            assertTrue(status.get(3).endsWith("people.csv already exists"));
        }
        // Replace mode overwrites the file, leaving only bob's row.
        assertTrue(facade.uploadDataFile("/in/again/people.csv", "/in/again/status", ";", "again", true, "replace"));
        assertEquals(Arrays.asList("\"bob\",\"25\""), readLines(DATA_ROOT + "again/people.csv"));
    }

    @Test
    public void deleteOfFileThatIsNotThere() {
        facade.createTable("nofile", NAMES, TYPES);
        try {
            facade.deleteDataFile("nofile", "people.csv");
            fail("a missing file is deleted");
        } catch (RuntimeException e) {
            // The facade wraps the failure, so the message sits on the cause.
            assertEquals("file is not exists", e.getCause().getMessage());
        }
    }

    @Test
    public void previewPagesAndShortRows() throws Exception {
        tableWithData("paged", "name;age", "ann;30", "bob;25", "cid");
        // Page 2 of size 2 holds only the third row; cid has no age, and the preview shows it as
        // an empty last field.
        assertEquals(Arrays.asList("name,age", "cid,"), facade.previewData("paged", 2, 2));
    }
}
