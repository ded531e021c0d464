package com.lanrenor.core.data;

/**
    Base interface implemented by all DAO factories.
 */
public interface DAOFactory {
}
