package fr.welsatec.bountyboard.api.models;

/**
 * PENDING and ACTIVE are the open states; CLAIMED, EXPIRED and CANCELLED are terminal.
 */
public enum BountyStatus {
    PENDING,
    ACTIVE,
    CLAIMED,
    EXPIRED,
    CANCELLED
}
