/*
 * Holds a few Long ids, a tenure status string and a Date, each set and read through plain
 * accessors, with toString printing all of them.
 */
package kd.tdc.cadm.common.bo;

import java.util.Date;

public class CadreResumeBo {
    private Long personId;
    private Long employeeId;

    private Long depempId;
    private Long cadreId;
    private String tenureStatus;
    /**
     * Stored by reference, so a caller that changes the Date after setNow also changes what this
     * object holds.
     */
    private Date now;

	public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCadreId() {
        return cadreId;
    }

    public void setCadreId(Long cadreId) {
        this.cadreId = cadreId;
    }

    public String getTenureStatus() {
        return tenureStatus;
    }

    public void setTenureStatus(String tenureStatus) {
        this.tenureStatus = tenureStatus;
    }

    public Date getNow() {
        return now;
    }

    public void setNow(Date now) {
        this.now = now;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

	@Override
	public String toString() {
		// For example, personId 1 with every other field null gives "CadreResumeBo{personId=1,
		// employeeId=null, depempId=null, cadreId=null, tenureStatus='null', now=null}"; only
		// tenureStatus is quoted.
		return "CadreResumeBo{" +
				"personId=" + personId +
				", employeeId=" + employeeId +
				", depempId=" + depempId +
				", cadreId=" + cadreId +
				", tenureStatus='" + tenureStatus + '\'' +
				", now=" + now +
				'}';
	}
}
