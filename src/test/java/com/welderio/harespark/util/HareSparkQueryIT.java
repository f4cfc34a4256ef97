/*
 * Uploads five people rows and runs one query on YARN before any test. The tests then check the
 * result file in HDFS, the status that YARN reports for the query name, and two failure cases.
 */
package com.welderio.harespark.util;

import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.Path;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

//runs scala/HareSparkSQL on YARN from target/harespark.jar: needs the package phase, so failsafe runs it
public class HareSparkQueryIT extends ClusterTestBase {

    private static String queryName;

    @BeforeClass
    public static void queryTable() throws Exception {
        facade.createTable("people", Arrays.asList("name", "age"), Arrays.asList("string", "int"));
        writeLines("/in/people.csv", "ann,30", "bob,25", "cid,41", "dan,9", "eve,100");
        // With false, all five lines are data and none is taken as a header.
        facade.uploadDataFile("/in/people.csv", "/in/people.status", ",", "people", false, "normal");
        // Keeps rows with age over 20, so dan, 9 is left out.
        queryName = facade.queryHDFSTable("/result", "select name, age from people where age > 20 order by age", "people", "adults");
    }

    @Test
    public void queryWritesResultToHdfs() throws Exception {
        assertEquals("adults", queryName);
        FileStatus[] parts = fs.globStatus(new Path("/result/part-*"));
        // The tests expect the whole result in a single part file.
        assertEquals(1, parts.length);
        //age is a number, as the schema file says: as text "100" would sort first
        assertEquals(Arrays.asList("name,age", "bob,25", "ann,30", "cid,41", "eve,100"), readLines(parts[0].getPath().toString()));
    }

    @Test
    public void queryStatusComesFromYarn() {
        // The list starts with the YARN state and the application id, followed by the query name.
        List<String> status = facade.queryHDFSTableStatus("adults");
        assertEquals("FINISHED", status.get(0));
        assertTrue(status.get(1).startsWith("application_"));
        assertEquals("adults", status.get(2));
    }

    @Test
    public void queryIntoExistingFolderFails() {
        try {
            // /in holds the uploaded source file, so the folder exists and cannot take a result.
            facade.queryHDFSTable("/in", "select * from people", "people", "again");
            fail("a result folder that exists is written again");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("path /in already exists"));
        }
    }

    @Test
    public void statusOfUnknownQueryIsEmpty() {
        // An unknown name gives six empty strings rather than an error.
        assertEquals(Arrays.asList("", "", "", "", "", ""), facade.queryHDFSTableStatus("unknown"));
    }
}
