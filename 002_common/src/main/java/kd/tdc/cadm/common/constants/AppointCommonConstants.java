/*
 * Declares shared string keys and two time constants for the appointment module. The strings cover
 * field names, dotted property paths such as person.id, cache and parameter names, operation keys
 * and a date pattern. Every member is implicitly public, static and final. Each String here is a
 * compile-time constant, so a class that reads one gets the value copied in when it is compiled.
 * That class must be recompiled after any value changes.
 */
package kd.tdc.cadm.common.constants;

import java.math.BigDecimal;

public interface AppointCommonConstants {

    String IDS = "ids";
    String ID = "id";
    String BILL_NO = "billno";
    String NUMBER = "number";
    /**
     * The failed-id and successful-id cache keys have distinct values, so entries stored under one
     * never land under the other.
     */
    String CACHE_FAILPKID = "failpkid";
    String CACHE_SUCCESSPKID = "successpkid";
    /**
     * Shares its name with AppointPageKeyConstants.NOMINATE_BILL but not its value: nominatebill
     * here, cadm_nominatebill there. In a class implementing both interfaces, a bare NOMINATE_BILL
     * is ambiguous and fails to compile, so it must be qualified with the interface name.
     */
    String NOMINATE_BILL = "nominatebill";
    String PERSON = "person";
    String BUSINESS = "tdc-cadm-business";
    String FORM_PLUGIN = "tdc-cadm-formplugin";
    String OP_PLUGIN = "tdc-cadm-opplugin";
    String MODIFIER = "modifier";
    String MODIFY_TIME = "modifytime";
    String CREATOR = "creator";
    String HANDLER = "handler";
    String COOP_HANDLER="coophandler";
    String SUB_HANDLER = "subhandler";
    String CREATE_TIME = "createtime";
    String F_BASE_DATA_ID = "fbasedataid";
    String ACT_ID = "matchactv";
    String PERSON_ID = "person.id";
    String ORG_ID = "org.id";
    String BILL_STATUS = "billstatus";
    String AUDIT_STATUS = "auditstatus";
    String EMPTY = "";
    String FORM_PK_ID = "formPkId";
    String NOMINATE_ID = "nominatebill.id";
    String ORG = "org";
    String IS_OPERATION_CLOSE = "isClose";
    String FAILED_IDS = "failedIds";
    String TEXT_EDIT_TITLE = "textedittitle";
    String DETAILS = "details";
    String BTN_OK = "btnok";
    String APP_ID = "cadm";
    String PERSON_PANEL = "personpanel";
    String TITLE = "title";
    String ERROR_MSG = "errorMsg";
    String EMPLOYEE_ID = "employee.id";
    String HANDLER_NUMBER = "handler.number";
    String COOPERATER_NUMBER = "cooperater.number";
    String OPINION = "opinion";
    String DONOTHING_TERMINATION = "donothing_termination";
    String FIELD_TERMINATER = "terminater";
    String FIELD_TERMINATEDATE = "terminatedate";
    String DEPEMPID = "depEmpId";
    String DEPEMP_ID = "depemp.id";
    String PERSONID = "personId";
    /**
     * 24*60*60*1000 is worked out in int as 86,400,000, well inside the int range, before the
     * BigDecimal is built. A millisecond span divided by it gives days: 129,600,000 / 86,400,000 =
     * 1.5. A quotient that does not terminate, such as 100,000,000 / 86,400,000, makes
     * BigDecimal.divide without a scale throw ArithmeticException.
     */
    BigDecimal MILLISECONDS_IN_A_DAY = new BigDecimal(24*60*60*1000);
    /**
     * 30*60*1000 gives 1,800,000 milliseconds. BigDecimal is immutable, so this one shared
     * instance cannot be altered by anyone who reads it.
     */
    BigDecimal MILLISECONDS_HALF_HOUR = new BigDecimal(30*60*1000);
    String INSTANCE_ID = "instanceid";
    String DO_NOTHING_OK = "donothing_ok";
    String COMPANY = "company";
    String PER_NUM = "person.number";
    String PER_NAME = "person.name";
    String HAS_SUBMIT_PERM = "hassubmitperm";
    String NOMINATEBILL_APPLYTYPE = "nominatebill.applytype";
    /**
     * In Java date pattern letters, upper-case MM is the month and lower-case dd the day of month.
     * Writing mm instead would give minutes.
     */
    String YYYY_MM_DD = "yyyy-MM-dd";
    String HANDLER_NAME = "handler.name";
    String TERMINATION_REASON = "terminatereason";
    String POSITION_ID = "position.id";
    String REAL_START_DATE = "realstartdate";
    String ENTITY_NUMBER = "formid.number";
    String OP_PARAM_ISOPCANCEL = "isopcancel";
    /**
     * A single space, distinct from EMPTY just above, which has no characters.
     */
    String SPACE_VALUE = " ";
    /**
     * Operation keys end at OP_LISTPRINT, whose value carries an ok suffix that the others lack.
     */
    String OP_LIST_DELETE = "listdelete";
    String OP_SAVE = "save";
    String OP_SUBMIT = "submit";
    String OP_UNSUBMIT = "unsubmit";
    String OP_TERMINATE = "terminate";
    String OP_LISTPRINT="listprintok";
}
