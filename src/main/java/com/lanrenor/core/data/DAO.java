package com.lanrenor.core.data;

/**
    An abstract class extended by all data access objects.
 */
public abstract class DAO {
}
