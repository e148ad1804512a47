/*
 * Bundles one resume DynamicObject with the map- and list-shaped person data gathered for it, so
 * they travel as one value. Instances are made through the nested builder. Each fluent builder
 * method stores its argument and returns the same builder, and build() hands the builder to the
 * constructor, which copies every builder field into the new object. Nothing is checked or
 * defaulted, so any field never set on the builder stays null. The built object holds the same map
 * and list references the caller passed in, and its getters and setters read and replace them
 * freely.
 */
package kd.tdc.cadm.common.bo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CadreResumeBatchBo {

    /**
     * The platform entity for the resume itself; nothing here ties it to the plain maps and lists
     * in the other fields.
     */
    private DynamicObject resume;
    private Map<String,Object> personBaseMap;
    private Map<String,Object> personPreMap;
    /**
     * Each Long key leads to its own list of row maps, so one key can hold several rows; nothing
     * here checks keys or list contents.
     */
    private Map<Long, List<Map<String,Object>>> empPosMap;
    private Map<String,Object> reginInfo;
    private List<Map<String,Object>> preWorkExpList;
    private List<Map<String,Object>> educationInfoList;
    private List<Map<String,Object>> titleInfoList;
    private List<Map<String,Object>> langList;
    private List<Map<String,Object>> skillList;
    private List<Map<String,Object>> familyList;
    private String idNumber;

    /**
     * Reads the builder's private fields directly, which is allowed because the builder is nested
     * in this class; a null builder throws NullPointerException on the first read. Every field is
     * assigned by reference, so a later change to a passed-in map or list shows through both the
     * builder and this object.
     */
    public CadreResumeBatchBo(CadreResumeBatchBoBuilder builder) {
        this.resume = builder.resume;
        this.personBaseMap = builder.personBaseMap;
        this.personPreMap = builder.personPreMap;
        this.empPosMap = builder.empPosMap;
        this.reginInfo = builder.reginInfo;
        this.preWorkExpList = builder.preWorkExpList;
        this.educationInfoList = builder.educationInfoList;
        this.titleInfoList = builder.titleInfoList;
        this.langList = builder.langList;
        this.skillList = builder.skillList;
        this.familyList = builder.familyList;
        this.idNumber=builder.idNumber;
    }

    /**
     * The builder stays mutable and can be reused. Calling build() twice gives two separate
     * objects that share the same maps and lists, and a builder method called after build()
     * affects only later builds.
     */
    public static class CadreResumeBatchBoBuilder {

        private DynamicObject resume;
        private Map<String,Object> personBaseMap;
        private Map<String,Object> personPreMap;
        private Map<Long, List<Map<String,Object>>> empPosMap;
        private Map<String,Object> reginInfo;
        private List<Map<String,Object>> preWorkExpList;
        private List<Map<String,Object>> educationInfoList;
        private List<Map<String,Object>> titleInfoList;
        private List<Map<String,Object>> langList;
        private List<Map<String,Object>> skillList;
        private List<Map<String,Object>> familyList;
        private String idNumber;

        /**
         * Starts with all twelve fields null.
         */
        public CadreResumeBatchBoBuilder() {
        }

        /**
         * Returns this builder so calls can chain, for example new
         * CadreResumeBatchBoBuilder().Resume(r).IdNUmber(s).build(). Calling it again overwrites
         * the earlier value rather than adding to it.
         */
        public CadreResumeBatchBoBuilder Resume(DynamicObject resume){
            this.resume = resume;
            return this;
        }

        public CadreResumeBatchBoBuilder PersonBaseMap(Map<String,Object> personBaseMap){
            this.personBaseMap = personBaseMap;
            return this;
        }

        public CadreResumeBatchBoBuilder EmpPosMap(Map<Long, List<Map<String,Object>>> empPosMap){
            this.empPosMap = empPosMap;
            return this;
        }

        public CadreResumeBatchBoBuilder ReginInfo(Map<String,Object> reginInfo){
            this.reginInfo = reginInfo;
            return this;
        }

        public CadreResumeBatchBoBuilder PreWorkExpList(List<Map<String,Object>> preWorkExpList){
            this.preWorkExpList = preWorkExpList;
            return this;
        }

        public CadreResumeBatchBoBuilder EducationInfoList(List<Map<String,Object>> educationInfoList){
            this.educationInfoList = educationInfoList;
            return this;
        }

        /**
         * The parameter name differs from the field, but the value lands in titleInfoList, which
         * getTitleInfoList returns.
         */
        public CadreResumeBatchBoBuilder TitleInfoList(List<Map<String,Object>> titleList){
            this.titleInfoList = titleList;
            return this;
        }

        public CadreResumeBatchBoBuilder LangList(List<Map<String,Object>> langList){
            this.langList = langList;
            return this;
        }

        public CadreResumeBatchBoBuilder SkillList(List<Map<String,Object>> skillList){
            this.skillList = skillList;
            return this;
        }

        public CadreResumeBatchBoBuilder FamilyList(List<Map<String,Object>> familyList){
            this.familyList = familyList;
            return this;
        }
        public CadreResumeBatchBoBuilder PersonPreMap(Map<String,Object> personPreMap){
            this.personPreMap = personPreMap;
            return this;
        }
        /**
         * Creates a fresh object on each call from the builder's current values; no field has to
         * be set first.
         */
        public CadreResumeBatchBo build() {
            return new CadreResumeBatchBo(this);
        }

        /**
         * Sets the value that getIdNumber returns on the built object.
         */
        public CadreResumeBatchBoBuilder IdNUmber(String idNumber){
            this.idNumber = idNumber;
            return this;
        }
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public DynamicObject getResume() {
        return resume;
    }

    public void setResume(DynamicObject resume) {
        this.resume = resume;
    }

    public Map<String, Object> getPersonBaseMap() {
        return personBaseMap;
    }

    public void setPersonBaseMap(Map<String, Object> personBaseMap) {
        this.personBaseMap = personBaseMap;
    }

    /**
     * Returns the stored map itself, so changes made through it are seen by every holder of the
     * same map.
     */
    public Map<Long, List<Map<String, Object>>> getEmpPosMap() {
        return empPosMap;
    }

    public void setEmpPosMap(Map<Long, List<Map<String, Object>>> empPosMap) {
        this.empPosMap = empPosMap;
    }

    public Map<String, Object> getReginInfo() {
        return reginInfo;
    }

    public void setReginInfo(Map<String, Object> reginInfo) {
        this.reginInfo = reginInfo;
    }

    public List<Map<String, Object>> getPreWorkExpList() {
        return preWorkExpList;
    }

    public void setPreWorkExpList(List<Map<String, Object>> preWorkExpList) {
        this.preWorkExpList = preWorkExpList;
    }

    public List<Map<String, Object>> getEducationInfoList() {
        return educationInfoList;
    }

    public void setEducationInfoList(List<Map<String, Object>> educationInfoList) {
        this.educationInfoList = educationInfoList;
    }

    public List<Map<String, Object>> getTitleInfoList() {
        return titleInfoList;
    }

    public void setTitleInfoList(List<Map<String, Object>> titleInfoList) {
        this.titleInfoList = titleInfoList;
    }

    public List<Map<String, Object>> getLangList() {
        return langList;
    }

    public void setLangList(List<Map<String, Object>> langList) {
        this.langList = langList;
    }

    public List<Map<String, Object>> getSkillList() {
        return skillList;
    }

    public void setSkillList(List<Map<String, Object>> skillList) {
        this.skillList = skillList;
    }

    public List<Map<String, Object>> getFamilyList() {
        return familyList;
    }

    public void setFamilyList(List<Map<String, Object>> familyList) {
        this.familyList = familyList;
    }

    public Map<String, Object> getPersonPreMap() {
        return personPreMap;
    }

    /**
     * Like the other setters, stores the given reference as is, null included.
     */
    public void setPersonPreMap(Map<String, Object> personPreMap) {
        this.personPreMap = personPreMap;
    }
}
