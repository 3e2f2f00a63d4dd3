package net.torlevo.tech.util.ftp;

import org.apache.commons.fileupload.util.Closeable;

/**
 * <p>
 * 功  能: 连接池固定方法
 * <p>
 */
public interface ObjectPool<T> extends Closeable {

	//获取一个对象，如果没有就创建
	T borrowObject() ;   

    //归还对象到池子
    void returnObject(T t);   
    
    /*
     * 如果对象是坏的，调用这个方法取销毁它，这样就不会放到池子当中 
     */
    void invalidateObject(T obj);   
    
    //向池子补充一个对象
    void addObject();   
    
    //清空连接池
	void clear();
	
	//关闭连接池
	void close();
	
}
