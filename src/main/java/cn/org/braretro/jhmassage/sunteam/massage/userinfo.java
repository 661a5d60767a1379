/*
 * Holds one day record: record id, the date as year, month and day, work and overtime hours as
 * doubles, and money as a whole number. GetDbInfo fills and stores it column for column. A new
 * instance has every field zero, which is what callers get when no record is stored.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

/**
 * One day's record of a user: work hours (forwork), overtime hours (overwork) and money.
 */
public class userinfo {
    /**
     * Record id, unique only together with the user id in GetDbInfo's table.
     */
    private int id;
    private int year;
    private int month;
    private int day;
    private double forwork;
    private double overwork;
    private int money;

    public int getid() { return id; }
    public void setid(int id) { this.id = id; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public double getforwork() { return forwork; }
    public void setforwork(double forwork) { this.forwork = forwork; }
    public double getoverwork() { return overwork; }
    public void setoverwork(double overwork) { this.overwork = overwork; }
    public int getMoney() { return money; }
    public void setMoney(int money) { this.money = money; }
}
