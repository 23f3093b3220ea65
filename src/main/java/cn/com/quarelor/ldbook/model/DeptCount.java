/*
 * Holds department counts as a tree, where each node keeps its own count and a list of
 * sub-departments.
 */
package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;
import java.util.List;

public class DeptCount {
    private List<DeptCount> subList=new ArrayList<DeptCount>();
    private int count;
    /**
     * Returns its own count plus every descendant's, recursively: 3 with children 2 and 4 gives 9.
     */
    public int count(){
    	int mCount=this.count;
    	for(DeptCount dept:subList){
    		mCount+=dept.count();
    	}
        return mCount;
    }

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void addDeptCount(DeptCount dept){
		subList.add(dept);
	}
}
