/*
 * Carries one row of points history for display: year, month and day, the points as text, their
 * name, a total count, and separate dad and mom points. It has no storage annotations and is
 * filled through its constructor and setters.
 */
package com.brinotro.xdd.yuan.entity;

public class CreditsDetailsData extends AbstractEntity{
	//积分名称
    public String pointsName;

	public String monthAndDay;
	
	/**
	 * Kept as a String, while totalCount, dadPoint and momPoint are ints.
	 */
	public String point;
	
	public int totalCount;
	 
	public String year;
	 
	public int dadPoint;
	
	public int momPoint;
	
	
	public CreditsDetailsData(){	
	}

	/**
	 * Integer.parseInt throws NumberFormatException when totalCount is null or not a whole number,
	 * so callers must pass numeric text such as "12". dadPoint and momPoint stay 0.
	 */
	public CreditsDetailsData(String year,String monthAndDay, String point,String pointsName,String totalCount){		
		this.year = year;
		this.monthAndDay = monthAndDay;
		this.point = point;			
		this.pointsName = pointsName;
	    this.totalCount = Integer.parseInt(totalCount);
	    
	}
	
	public int getDadPoint(){
		return dadPoint;
	}
	
	public void setDadPoint(int dadPoint){
		 this.dadPoint = dadPoint;
	}
	
	public int getMomPoint(){
		return momPoint;
	}
	
	public void setMomPoint(int momPoint){
		this.momPoint = momPoint;
	}
	
	public String getYear(){
		return year;
	}
	
	public void setYear(String year){
		this.year = year;
	}

	public String getPointsName(){
		return pointsName;
	}
	
	public void setPointsName(String pointsName){
		this.pointsName = pointsName;
	}
	
	public String getMonthAndDay(){
		return monthAndDay;
	}
	
	public void setMonthAndDay(String monthAndDay){
		this.monthAndDay = monthAndDay;
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public void setTotalCount(int totalCount){
	    this.totalCount = totalCount;
	}
	 
	public String getPoint(){
		return point;
	}
	
	public void setPoint(String point){
		this.point = point;
	}
}
