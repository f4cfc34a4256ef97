/*
 * Mutable bean for system settings: product name, data root, metadata folder name and jar paths.
 * Every field starts as null until its setter is called, and SchemaStorage combines the root, the
 * product name and the metadata folder name into table paths.
 */
package com.welderio.harespark.common;

public class SysConfig {

    /**
     * Middle path segment, placed between the data root and either the metadata folder or the
     * "data" folder.
     */
    private String productName;
    /**
     * Root of all table storage: SchemaStorage builds both root/productName/metaFolderName and
     * root/productName/data/tableName from it.
     */
    private String hdfsDataRoot;
    /**
     * Last segment of the metadata directory, which holds one schema file per table.
     */
    private String metaFolderName;
    private String sparkAssemblyJar;
    private String hareSparkAssemblyPath;

    private String sparkcsvJarPath;
    private String sparkcommoncsvJarPath;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getHdfsDataRoot() {
        return hdfsDataRoot;
    }

    public void setHdfsDataRoot(String hdfsDataRoot) {
        this.hdfsDataRoot = hdfsDataRoot;
    }

    public String getMetaFolderName() {
        return metaFolderName;
    }

    public void setMetaFolderName(String metaFolderName) {
        this.metaFolderName = metaFolderName;
    }

    public String getSparkAssemblyJar() {
        return sparkAssemblyJar;
    }

    public void setSparkAssemblyJar(String sparkAssemblyJar) {
        this.sparkAssemblyJar = sparkAssemblyJar;
    }

    public String getHareSparkAssemblyPath() {
        return hareSparkAssemblyPath;
    }

    public void setHareSparkAssemblyPath(String hareSparkAssemblyPath) {
        this.hareSparkAssemblyPath = hareSparkAssemblyPath;
    }

    public String getSparkcsvJarPath() {
        return sparkcsvJarPath;
    }

    public void setSparkcsvJarPath(String sparkcsvJarPath) {
        this.sparkcsvJarPath = sparkcsvJarPath;
    }

    public String getSparkcommoncsvJarPath() {
        return sparkcommoncsvJarPath;
    }

    public void setSparkcommoncsvJarPath(String sparkcommoncsvJarPath) {
        this.sparkcommoncsvJarPath = sparkcommoncsvJarPath;
    }
}
