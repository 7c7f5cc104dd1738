/*
 * Plain holder for one project's name, amount, time, purpose, status and aid, all kept as strings,
 * together with its list of investors.
 */
package com.priverix.dream.ui.achievedream;

import com.priverix.dream.ui.achievedream.investor.InvestorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目信息
 */
public class ProjectInfo {
    /**
     * Fields are public as well as behind accessors, so reads and writes through either path touch
     * the same value.
     */
    public String project_name;
    public String project_money;
    public String project_time;
    public String project_purpose;
    public String project_status;
    public String aid;


    /**
     * Starts as an empty list, so getInvestorList never returns null unless setInvestorList is
     * given null; the getter hands out this same list, so callers adding to it change this object.
     */
    List<InvestorInfo> investorList = new ArrayList<InvestorInfo>();

    public String getProject_status() {
        return project_status;
    }

    public void setProject_status(String project_status) {
        this.project_status = project_status;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public List<InvestorInfo> getInvestorList() {
        return investorList;
    }

    public void setInvestorList(List<InvestorInfo> investorList) {
        this.investorList = investorList;
    }

    public String getProject_name() {
        return project_name;
    }
    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }
    public String getProject_money() {
        return project_money;
    }
    public void setProject_money(String project_money) {
        this.project_money = project_money;
    }
    public String getProject_time() {
        return project_time;
    }
    public void setProject_time(String project_time) {
        this.project_time = project_time;
    }
    public String getProject_purpose() {
        return project_purpose;
    }
    public void setProject_purpose(String project_purpose) {
        this.project_purpose = project_purpose;
    }
}
